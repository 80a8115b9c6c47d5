package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * One track of a playlist. The uri is a file name inside the playlist's asset folder for a
 * bundled track, or an http(s) address for the other kinds.
 */
public class AudioItem implements Parcelable {
	/**
	 * The kinds of track, named in the track type arrays by their lower-case names, e.g.
	 * "asset" or "web_link".
	 */
	enum TrackType {
		ASSET, REMOTE, STREAM, WEB_LINK, PLAYLIST;

		boolean isStream() {
			return this == STREAM;
		}

		static TrackType fromName(final String name) {
			return valueOf(name.trim().toUpperCase(Locale.US));
		}
	}

	private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.ASSET);

	String uri;
	String title;
	String description;
	String artist;
	String album;
	String year;
	TrackType trackType;

	AudioItem(final String uri, final String title, final String description, final TrackType trackType) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.trackType = trackType;
	}

	/**
	 * The shared blank item; it is never the same track as any other item.
	 */
	static AudioItem empty() {
		return EMPTY;
	}

	static boolean areSame(final AudioItem a, final AudioItem b) {
		return a != null && a.isSameTrack(b);
	}

	boolean isSameTrack(final AudioItem other) {
		return other != null && this != EMPTY && other != EMPTY && trackType == other.trackType
				&& uri != null && uri.equals(other.uri);
	}

	boolean isAsset() {
		return trackType == TrackType.ASSET;
	}

	boolean isDownloadable() {
		return trackType == TrackType.REMOTE;
	}

	boolean isWebLink() {
		return trackType == TrackType.WEB_LINK;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(trackType.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(final Parcel in) {
			final AudioItem item = new AudioItem(in.readString(), in.readString(), in.readString(), null);
			item.artist = in.readString();
			item.album = in.readString();
			item.year = in.readString();
			item.trackType = TrackType.valueOf(in.readString());
			return item;
		}

		@Override
		public AudioItem[] newArray(final int size) {
			return new AudioItem[size];
		}
	};
}
