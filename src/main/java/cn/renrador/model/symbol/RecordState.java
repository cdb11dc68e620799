package cn.renrador.model.symbol;

/**
 * States of a whiteboard recording as reported to the screen: started, paused, continued, ended,
 * saving and coding the video, finished, failed, and blocked (RESISTANCE: recording cannot go on,
 * e.g. storage is running out, so it is paused).
 */
public enum RecordState {
	START,
	PAUSE,
	CONTINUE,
	END,
	SAVING,
	CODING,
	COMPLETE,
	ERROR,
	RESISTANCE
}
