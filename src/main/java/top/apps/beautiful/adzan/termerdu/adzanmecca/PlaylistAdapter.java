/*
 * Everything shown comes from the Playlist reference it keeps, which may be null until one is set:
 * the row count, each row's title and the current row's playback state. setPlaylist swaps the list
 * and redraws every row. The row holder passes taps and long presses on as adapter positions,
 * which the listeners use directly as playlist indexes.
 */
package top.apps.beautiful.adzan.termerdu.adzanmecca;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row a track of the playlist, from the row layout given: the title, and for the current
 * track its playback state. A tap selects the track; a long press opens its context menu.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.TrackHolder> {
	interface OnTrackSelectedListener {
		void onItemSelected(int index);
	}

	interface OnTrackContextMenuListener {
		void populateContextMenu(ContextMenu menu, int index);
	}

	private final LayoutInflater inflater;
	private final OnTrackSelectedListener selectedListener;
	private final OnTrackContextMenuListener contextMenuListener;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(final Context context, final OnTrackSelectedListener selectedListener, final OnTrackContextMenuListener contextMenuListener,
			final Playlist playlist, final int rowLayout) {
		this.inflater = LayoutInflater.from(context);
		this.selectedListener = selectedListener;
		this.contextMenuListener = contextMenuListener;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	/**
	 * The adapter watches nothing, so changes made inside the same Playlist object also need a
	 * notify call from whoever makes them.
	 */
	void setPlaylist(final Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	AudioItem getItem(final int index) {
		return playlist != null ? playlist.getItem(index) : null;
	}

	@Override
	public int getItemCount() {
		// No rows while no playlist is set, so onBindViewHolder never reads a null playlist.
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public TrackHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
		return new TrackHolder(inflater.inflate(rowLayout, parent, false));
	}

	@Override
	public void onBindViewHolder(final TrackHolder holder, final int position) {
		final AudioItem item = playlist.getItem(position);
		final boolean current = playlist.isCurrentIndex(position);
		// A null or empty title falls back to the track's uri.
		holder.title.setText(item.title != null && item.title.length() > 0 ? item.title : item.uri);
		// Only the current row shows a state, as the enum constant's name and never for Stopped;
		// other rows get "" so a recycled holder drops its old text.
		holder.state.setText(current && playlist.playerState != AudioService.PlaybackState.Stopped ? playlist.playerState.name() : "");
		// Set on every bind, so a recycled holder loses the mark of the track it showed before.
		holder.itemView.setActivated(current);
	}

	final class TrackHolder extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener, SelectiveDividerItemDecoration.DividerProvider {
		final TextView title;
		final TextView state;

		TrackHolder(final View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.row_title);
			state = (TextView) itemView.findViewById(R.id.row_state);
			itemView.setOnClickListener(this);
			itemView.setOnCreateContextMenuListener(this);
		}

		@Override
		public void onClick(final View view) {
			// getAdapterPosition() is RecyclerView.NO_POSITION (-1) while the holder is not laid
			// out; the listener gets that value unchanged.
			selectedListener.onItemSelected(getAdapterPosition());
		}

		@Override
		public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {
			contextMenuListener.populateContextMenu(menu, getAdapterPosition());
		}

		/**
		 * A line between rows: every row but the first.
		 */
		@Override
		public boolean isDividerEnabled() {
			// NO_POSITION is -1, so a holder without a position draws no divider either.
			return getAdapterPosition() > 0;
		}
	}
}
