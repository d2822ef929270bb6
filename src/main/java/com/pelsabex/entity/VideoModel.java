/*
 * Reuses every field of ReCordingModel unchanged; only the type differs.
 */
package com.pelsabex.entity;

/**
 * 录像记录: the same fields as a recording, in its own table; timeMillis is the clip's length in
 * milliseconds.
 */
public class VideoModel extends ReCordingModel {
	private static final long serialVersionUID = 1L;
}
