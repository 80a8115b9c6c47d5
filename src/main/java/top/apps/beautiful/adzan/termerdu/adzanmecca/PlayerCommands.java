package top.apps.beautiful.adzan.termerdu.adzanmecca;

/**
 * A player, and the commands its current source may refuse.
 */
interface PlayerCommands {
	enum CommandSet {
		SEEK_TO
	}

	boolean supportsCommand(CommandSet command);

	void seekTo(int millis);
}
