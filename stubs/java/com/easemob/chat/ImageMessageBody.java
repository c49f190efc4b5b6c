// Stands in for Easemob's image message body.
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {

	private final String fileName;

	public ImageMessageBody(File file) {
		// Keeps only the name; Easemob also keeps the file's local path.
		fileName = file.getName();
	}

	public String getFileName() {
		return fileName;
	}
}
