package print.attachments;

public final class ContentAttachmentStore extends AttachmentStore {

	/**
	 * The only constructor passes a string, so this cast always succeeds.
	 */
	public ContentAttachmentStore(String directory) {
		super(directory);
	}

	@Override
	public String getDirectory() {
		return (String) directory;
	}
}
