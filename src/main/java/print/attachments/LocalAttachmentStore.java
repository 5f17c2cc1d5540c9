package print.attachments;

public final class LocalAttachmentStore extends AttachmentStore {

	public LocalAttachmentStore(String directory) {
		super(directory);
	}

	/**
	 * The only constructor passes a string, so this cast always succeeds.
	 */
	@Override
	public String getDirectory() {
		return (String) directory;
	}
}
