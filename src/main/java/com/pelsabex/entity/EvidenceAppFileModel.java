package com.pelsabex.entity;

/**
 * Adds no members, giving EvidenceBaseModel's three fields a distinct type.
 */
public class EvidenceAppFileModel extends EvidenceBaseModel {
}
