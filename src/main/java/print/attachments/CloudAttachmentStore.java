package print.attachments;

public final class CloudAttachmentStore extends AttachmentStore {

	/**
	 * The only constructor passes a string, so this cast always succeeds.
	 */
	public CloudAttachmentStore(String directory) {
		super(directory);
	}

	@Override
	public String getDirectory() {
		return (String) directory;
	}
}
