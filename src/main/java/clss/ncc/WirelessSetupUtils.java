package clss.ncc;

import android.content.Context;
import android.os.Handler;

import jp.co.fenrovex.bsd.ad.pixmaprint.network.NetworkHelper;

/***
 * Wireless setup class
 *
 */
public class WirelessSetupUtils {

	/** Modes for completing the setting */
	public static final int COMPSET_MODE_FORCEQUIT				= 0;
	public static final int COMPSET_MODE_INFRAONLY				= 1;
	public static final int COMPSET_MODE_DIRECT_SETUP_AP		= 2;
	public static final int COMPSET_MODE_DIRECT_SETUP_WFD		= 3;
	public static final int COMPSET_MODE_SET_PRINTERAP			= 4;

	public static final int MSG_GET_APINFO = 0x01;
	public static final int MSG_SET_APINFO = 0x02;
	public static final int MSG_DODIRECTSETUP = 0x03;
	public static final int MSG_GET_PRINTERAP = 0x04;
	public static final int MSG_SET_PRINTERAP = 0x05;
	public static final String MSG_STAT = "msg_stat";
	public static final String MSG_APINFOS = "msg_apinfos";
	public static final String MSG_PRINTERAP = "msg_printerap";
	public static final String MSG_STATUS = "msg_status";

	/**
	 * Times are in milliseconds, as Thread.join(long) takes them.
	 */
	private static final int WAIT_FIRSTCONNECTION_LOOPER = 40000;
	private static final int TIMEOUT_CONNECT_READ = 20000;
	private static final int WAIT_TICK = 500;
	private static final int WAIT_CRITICAL_TIMING = 3000;
	private static final int WAIT_THREAD = 4000;

	/**
	 * While mShutdown is true, every start method returns false without starting a thread.
	 */
	boolean mShutdown = false;
	boolean isJobMode = false;
	private WirelessSetupThread mThread = null;
	Handler mHandler = null;
	final NccParserUtil mNccParser = new NccParserUtil();
	boolean mFlagSkip = false;

	/***
	 * Stops the running job and starts the thread that ends it.
	 * Does nothing unless a job is running and no shutdown has been requested.
	 * @param mode Processing Detail after successful parsing ** description
	 * @param net ncc communication
	 * @return Success (true) · false (failure of processing request)
	 */
	private boolean shutdownBase(int mode, NetworkHelper net){

		// mShutdown is set before the join, so start methods called meanwhile return false. The
		// old thread gets up to 3000 ms. The shutdown thread is then started whether or not the
		// old one ended, and is waited for up to 4000 ms. An interrupt in that second wait is
		// ignored and true is still returned.
		boolean result = false;
		if (!this.mShutdown && this.isJobMode) {
			if(this.mThread!=null){
				if(this.mThread.isAlive()){
					this.mShutdown = true;
					this.isJobMode = false;
					try {
						this.mThread.join(WAIT_CRITICAL_TIMING);
					} catch (InterruptedException ie) {
						// The flags have already changed here, and returning false makes shutdown
						// cancel net.
						return result;
					}
				}
			}
			this.mThread = new WirelessSetupThread(this, 6, mode, net);
			this.mThread.start();


			try {
				this.mThread.join(WAIT_THREAD);
			} catch (InterruptedException e) {

			}
			result = true;
		}
		return result;
	}
	/**
	 * To check whether the PassWord that was set is correct the program, use this method.
	 * @param apInfo AP information
	 * @return Result
	 */
	public int checkPassword(APInfo apInfo) {
		return this.mNccParser.checkPassword(apInfo);
	}
	/**
	 * Starts the direct setup on a new thread.
	 * @param context Context of this processing
	 * @param handler Handler which receives the result
	 * @param flagSkip Skip flag passed to the setup thread
	 * @return Success (true) execution request and fail (false)
	 */
	public boolean doDirectSetup(Context context, Handler handler, boolean flagSkip) {
		boolean result = false;
		this.mFlagSkip = flagSkip;
		// The handler is replaced even when false is returned.
		this.mHandler = handler;
		if (!this.mShutdown) {
			if(this.mThread!=null){
				if(this.mThread.isAlive()){
					try {
						// Waits at most 500 ms. A thread still running after that is left running,
						// and mThread points to the new one.
						this.mThread.join(WAIT_TICK);
					} catch (InterruptedException ie) {
						return result;
					}
				}
			}
			// The second argument selects the operation: 1 getAPInfo, 2 setAPInfo, 3
			// doDirectSetup, 4 getPrinterAP, 5 setPrinterAP, 6 shutdown.
			this.mThread = new WirelessSetupThread(this, 3, context);
			this.mThread.start();
			result = true;
		}
		return result;
	}
	/***
	 * Starts getting the AP list from the printer on a new thread.
	 * @param handler Handler which receives the result
	 * @return Success (true) execution request and fail (false)
	 */
	public boolean getAPInfo(Handler handler) {
		boolean result = false;
		this.mHandler = handler;
		if(!this.mShutdown){
			if(this.mThread!=null){
				if(this.mThread.isAlive()){
					try{
						this.mThread.join(WAIT_TICK);
					}catch(InterruptedException ie){
						return result;
					}
				}
			}
			this.mThread = new WirelessSetupThread(this, 1);
			this.mThread.start();
			result = true;
		}
		return result;
	}

	public boolean getPrinterAP(Handler handler) {
		boolean result = false;
		this.mHandler = handler;
		if(!this.mShutdown){
			if(this.mThread!=null){
				if(this.mThread.isAlive()){
					try{
						this.mThread.join(WAIT_TICK);
					}catch(InterruptedException ie){
						return result;
					}
				}
			}
			this.mThread = new WirelessSetupThread(this, 4);
			this.mThread.start();
			result = true;
		}
		return result;
	}

	public boolean setAPInfo(APInfo apInfo, NetworkHelper net, Handler handler) {
		boolean result = false;
		this.mHandler = handler;
		if (!this.mShutdown) {
			// result is set before the join, so an interrupt has to return false explicitly.
			result = true;
			if(this.mThread!=null){
				if(this.mThread.isAlive()){
					try {
						this.mThread.join(WAIT_TICK);
					} catch (InterruptedException ie) {
						return false;
					}
				}
			}
			this.mThread = new WirelessSetupThread(this, 2, apInfo, 1, net);
			this.mThread.start();
		}
		return result;
	}

	public boolean setPrinterAP(PrinterAP printerAp, NetworkHelper net, Handler handler) {
		boolean result = false;
		this.mHandler = handler;
		if (!this.mShutdown) {
			if(this.mThread!=null){
				if(this.mThread.isAlive()){
					try {
						this.mThread.join(WAIT_TICK);
					} catch (InterruptedException ie) {
						return result;
					}
				}
			}
			this.mThread = new WirelessSetupThread(this, 5, printerAp,4, net);
			this.mThread.start();
			result = true;
		}
		return result;

	}

	/**
	 * Ends the wireless setup.
	 * If the shutdown cannot be started, the given NetworkHelper is cancelled.
	 * @param mode Processing Detail after successful parsing **
	 * @param net ncc communication
	 * @return Success (true) execution request and fail (false)
	 */
	public boolean shutdown(int mode, NetworkHelper net){
		boolean result = shutdownBase(mode, net);
		// When the shutdown could not start, net is cancelled directly.
		if(result == false){
			if(net != null){
				net.cancel();
			}
		}
		return result;
	}

}
