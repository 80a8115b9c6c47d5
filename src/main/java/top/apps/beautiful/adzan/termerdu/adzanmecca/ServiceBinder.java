package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * A local binder that hands bound clients the service itself, so they call it directly.
 */
public class ServiceBinder<T> extends Binder {
	final WeakReference<T> serviceReference;

	ServiceBinder(final T service) {
		this.serviceReference = new WeakReference<>(service);
	}
}
