package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

/**
 * Plain holder of layout values. Widths and heights are long because init gives some of them
 * 4294967295, which is outside the int range.
 */
public class CNLFLayoutInformation {
	//! @{
	/** paper size. */
	public int		paperSize;				/*< paper size. */
	/** custom paper width. */
	public long		customPaperWidth;		/*< custom paper width. */
	/** custom paper height. */
	public long     customPaperHeight;		/*< custom paper height. */
	/** printing area coordinate (left). */
	public int		printAreaLeft;			/*< printing area coordinate (left). */
	/** printing area coordinate (top). */
	public int		printAreaTop;			/*< printing area coordinate (top). */
	/** printing area width. */
	public long		printAreaWidth;			/*< printing area width. */
	/** printing area height. */
	public long		printAreaHeight;		/*< printing area height. */
	/** Fitted printing. */
	public int      	fitpage;				/*< Fitted printing. */
	/** print rotation. */
	public int		rotate;					/*< print rotation. */
	/** roll paper fit. */
	public int		rollfit;				/*< roll paper fit. */
	/** print paper direction. */
	public int		paperOrient;			/*< print paper direction. */
	public CNLFLayoutInformation() {
		init();
	}
	/**
	 * Puts every field back to the values below. The constructor calls this, so a new object never
	 * holds Java's default zeros. Print area width and height are long but start at
	 * Integer.MAX_VALUE.
	 */
	public void init() {
		set(
			65535,									/*int	inPaperSize;        < paper size*/
			4294967295L,							/*long	inCustomPaperWidth; < custom paper width*/
			4294967295L,							/*long	inCustomPaperHeight;< custom paper height*/
			Integer.MAX_VALUE,						/*int	inPrintAreaLeft;    < printing area coordinate (left)*/
			Integer.MAX_VALUE,						/*int	inPrintAreaTop;     < printing area coordinate (top)*/
			Integer.MAX_VALUE,						/*long	inPrintAreaWidth;   < printing area width*/
			Integer.MAX_VALUE,						/*long  	inPrintAreaHeight;  < printing area height*/
			65535,    								/*int   	inFitpage;          < Fitted printing*/
			65535, 									/*int	inRotate;           < print rotation*/
			65535,									/*int	inRollfit;          < roll paper fit*/
			65535									/*int	inPaperOrient;      < print paper direction*/
		);
	}
	/**
	 * Copies each argument into the field of the same name with no range checks. The argument
	 * order matches the order the fields are declared in.
	 */
	public void set(
		int		inPaperSize,
		long	inCustomPaperWidth,
		long	inCustomPaperHeight,
		int   	inPrintAreaLeft,
		int   	inPrintAreaTop,
		long	inPrintAreaWidth,	
		long	inPrintAreaHeight,
		int   	inFitpage,
		int   	inRotate,
		int   	inRollfit,
		int  	inPaperOrient)
	{
		paperSize = inPaperSize;
		customPaperWidth = inCustomPaperWidth;
		customPaperHeight = inCustomPaperHeight;
		printAreaLeft = inPrintAreaLeft;
		printAreaTop = inPrintAreaTop;
		printAreaWidth = inPrintAreaWidth;
		printAreaHeight = inPrintAreaHeight;
		fitpage = inFitpage;
		rotate = inRotate;
		rollfit = inRollfit;
		paperOrient = inPaperOrient;
	}
	//! @}
};
