package print.attachments;

public final class SharedAttachmentStore extends AttachmentStore {

	/**
	 * The only constructor passes a string, so this cast always succeeds.
	 */
	public SharedAttachmentStore(String directory) {
		super(directory);
	}

	@Override
	public String getDirectory() {
		return (String) directory;
	}
}
