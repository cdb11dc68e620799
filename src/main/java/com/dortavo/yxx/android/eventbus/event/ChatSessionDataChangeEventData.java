package com.dortavo.yxx.android.eventbus.event;

/**
 * Event: the stored chat sessions changed (a session was saved or deleted); the session list reloads.
 */
public class ChatSessionDataChangeEventData {
}
