package com.pelsabex.entity;

/**
 * Video evidence notice: the clip's begin and end times and its duration, as for audio.
 */
public class EvidenceAppVideoModel extends EvidenceAppVoiceModel {
}
