// Stands in for Easemob's message body: the common type of text and image bodies.
package com.easemob.chat;

public abstract class MessageBody {
}
