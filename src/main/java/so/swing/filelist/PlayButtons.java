/*
 * Models which of play, pause and stop are enabled as a three-bit mask, one constant per
 * combination.
 */
package so.swing.filelist;

/**
 * Those values are only usable as a whole. But they are not mutally exclusive.
 *
 */
public enum PlayButtons {
	/**
	 * Each constant's id equals its ordinal, so and and getInstance map a mask straight back
	 * through values(); reordering or inserting constants breaks this.
	 */
	NOTHING(0x00),PLAY(0x01),PAUSE(0x02),PLAY_PAUSE(0x03),STOP(0x04),PLAY_STOP(0x05),PAUSE_STOP(0x06),ALL(0x07);
	private final int id;
	PlayButtons(int id) {
		this.id = id;
	}
	public boolean canPlay(){
		return (id & 0x01) != 0;
	}
	public boolean canPause(){
		return (id & 0x02) != 0;
	}
	public boolean canStop(){
		return (id & 0x04) != 0;
	}
	public PlayButtons and(PlayButtons other){
		int val = id & other.id;
		return values()[val];
	}
	public static PlayButtons getInstance(boolean play, boolean pause, boolean stop){
		int id = 0x00;
		id |= play ? 0x01 : 0;
		id |= pause ? 0x02 : 0;
		id |= stop ? 0x04 : 0;
		return values()[id];
	}
}
