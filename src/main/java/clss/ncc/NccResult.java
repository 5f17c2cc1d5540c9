package clss.ncc;

/***
 * Result of an Ncc function.
 *
 */
public class NccResult {
	/** Result code */
	/** Successful */
	public static final int OK = 0;
	/** Failure */
	public static final int NG = 1;
	/** Not Support */
	public static final int NOT_SUPPORTED = 2;
	/** Error argument */
	public static final int INVALID_PARAMETER = 3;
	/** Reception from another client end for printer ** is refused  */
	public static final int REJECTED = 4;
	/** Occupation end by another job ** of printer */
	public static final int BUSY = 5;

	/**
	 * The same value getVersion returns when type is not 0.
	 */
	public static final int VERSION_NOT_SPECIFIED = -1;
	/** Inspection object function type */
	public int type;
	/** Inspection object function code */
	public int status;

	public NccResult(int type, int status) {
		set(type, status);
	}

	public static NccResult copy(NccResult na){
		return new NccResult(na.type, na.status);
	}

	/**
	 * Type 0 carries a version in status. Any other type gives -1.
	 */
	public int getVersion(){
		if(this.type != 0){
			return -1;
		}
		return this.status;
	}

	/**
	 * False when the types differ. For type 0, status must be at least 256 (255 fails, 256
	 * passes). For any other type, status must be exactly 0.
	 */
	public boolean isOk(int type){
		if(this.type == type){
			if(type == 0){
				if(this.status >= 256){
					return true;
				}
			}else{
				if(this.status == 0){
					return true;
				}
			}
		}
		return false;
	};

	/***
	 * At the time of object function, the function type and the result code are held.
	 * @param type Function Type
	 * @param status Result code
	 */
	public void set(int type, int status) {
		this.type = type;
		this.status = status;
	}
}
