package jp.co.fenrovex.bsd.ad.sdk.core.util.struct;

/**
 * Print settings held as public fields. The constructor calls init, so every field starts at the
 * values set there rather than at zero.
 */
public class CNLFPrintsettings {
	//! @{
	/** Width of image. */
	public long		imagePixelWidth;		/*< Width of image. */
	/** Height of image. */
	public long		imagePixelHeight;		/*< Height of image. */
	/** Paper type. */
	public int      	paperSizeType;			/*< Paper type. */
	/** Selected paper. */
	public int		paperSize;				/*< Selected paper. */
	/** Select borderless. */
	public int		borderless;				/*< Select borderless. */
	/** DPI (ppi). */
	public long 	dpi;					/*< DPI (ppi). */
	/** Width of roll paper. */
	public long		rollPaperWidth;			/*< Width of roll paper. */
	/** Print rotation. */
	public int		rotateManual;			/*< Print rotation. */
	/** Setting image rotation flag. */
	public boolean		autoRotateSet;			/*< Setting image rotation flag. */
	/** Minimum custom paper height. */
	public long		customPaperHeightMin;	/*< Minimum custom paper height. */
	/** Maximum custom paper height. */
	public long     customPaperHeightMax;	/*< Maximum custom paper height. */
	/** Minimum width from custom paper. */
	public long		customPaperWidthMin;	/*< Minimum width from custom paper. */
	/** Maximum width from custom paper. */
	public long		customPaperWidthMax;	/*< Maximum width from custom paper. */
	/** top bottedr width. */
	public long		marginBorderTop;		/*< top bottedr width. */
	/** left bottedr width. */
	public long		marginBorderLeft;		/*< left bottedr width. */
	/** bottom bottedr width. */
	public long		marginBorderBottom;		/*< bottom bottedr width. */
	/** right bottedr width. */
	public long		marginBorderRight;		/*< right bottedr width. */
	/** Top margin size for borderless print. */
	public int		marginBorderlessTop;	/*< Top margin size for borderless print. */
	/** Left margin size for borderless print. */
	public int		marginBorderlessLeft;	/*< Left margin size for borderless print. */
	/** Bottom margin size for seamless print. */
	public int		marginBorderlessBottom;	/*< Bottom margin size for seamless print. */
	/** Right margin size for seamless print. */
	public int		marginBorderlessRight;	/*< Right margin size for seamless print. */
	//! @}
	
	public CNLFPrintsettings() {
		init();
	}
	public void init() {
		// Four entries in top, left, bottom, right order. setMarginBorder ignores an array of any
		// other length, so the count must stay four.
		long [] margin = { 4294967295L,
			4294967295L,
			4294967295L,
			4294967295L };
			
		// Borderless margins are int, so they start at Integer.MAX_VALUE instead of 4294967295,
		// which an int cannot hold.
		int [] marginBorderless = { 
			Integer.MAX_VALUE,
			Integer.MAX_VALUE,
			Integer.MAX_VALUE,
			Integer.MAX_VALUE };	
			
		set(
			4294967295L,							/*long	inImagePixelWidth*/
			4294967295L,							/*long	inImagePixelHeight*/
			CNLF_Define.CNLF_PAPERSIZE_TYPE_MAX,	/*int  inPaperSizeType*/
			65535,									/*int	inPaperSize*/
			65535,   								/*int	inBorderless*/
			4294967295L,							/*long	inDpi;*/
			4294967295L,							/*long	inRollPaperWidth*/
			65535,      							/*int	inRotateManual*/
			false,									/*boolean		inAutoRotateSet*/
			4294967295L,							/*long	inCustomPaperHeightMin*/
			4294967295L,							/*long	inCustomPaperHeightMax*/
			4294967295L, 							/*long	inCustomPaperWidthMin*/
			4294967295L, 							/*long	inCustomPaperWidthMax*/
			margin,
			marginBorderless
			);
	}
	
	/**
	 * Scalars are stored as given. Margins go through the array setters, so a null or wrongly
	 * sized margin array leaves the current margins as they were instead of failing.
	 */
	public void set(
			long	inImagePixelWidth,
			long	inImagePixelHeight,
			int  	inPaperSizeType,	
			int		inPaperSize,
			int		inBorderless,
			long	inDpi,
			long	inRollPaperWidth,
			int		inRotateManual,
			boolean		inAutoRotateSet,
			long	inCustomPaperHeightMin,
			long	inCustomPaperHeightMax,
			long	inCustomPaperWidthMin,
			long	inCustomPaperWidthMax,
			long[]	inMarginBorder,
			int[]	inMarginBorderless)
	{
		imagePixelWidth = inImagePixelWidth;
		imagePixelHeight = inImagePixelHeight;
		paperSizeType = inPaperSizeType;
		paperSize = inPaperSize;
		borderless = inBorderless;
		dpi = inDpi;
		rollPaperWidth = inRollPaperWidth;
		rotateManual = inRotateManual;
		autoRotateSet = inAutoRotateSet;
		customPaperHeightMin = inCustomPaperHeightMin;
		customPaperHeightMax = inCustomPaperHeightMax;
		customPaperWidthMin = inCustomPaperWidthMin;
		customPaperWidthMax = inCustomPaperWidthMax;
		setMarginBorder(inMarginBorder);
		setMarginBorderless(inMarginBorderless);
	}
	
	/**
	 * @brief Sets printing margin (border).
	 *
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 */
	public void setMarginBorder( long top, long left, long bottom, long right ) {
		marginBorderTop = top;
		marginBorderLeft = left;
		marginBorderBottom = bottom;
		marginBorderRight = right;
	}
	/**
	 * @brief Sets printing margin (borderless).
	 *
	 * @param top
	 * @param left
	 * @param bottom
	 * @param right
	 */
	public void setMarginBorderless( int top, int left, int bottom, int right ) {
		marginBorderlessTop = top;
		marginBorderlessLeft = left;
		marginBorderlessBottom = bottom;
		marginBorderlessRight = right;
	}
	/**
	 * Reads the four values out of the array without keeping the array, so later changes to it
	 * have no effect here. Null or any length other than four is ignored and the old margins stay.
	 */
	public void setMarginBorder( long[] margine ) {
		if(margine == null || margine.length != 4 ) {
			// do nothing.
		} else {
			// order: top, left, bottom, right
			marginBorderTop = margine[0];
			marginBorderLeft = margine[1];
			marginBorderBottom = margine[2];
			marginBorderRight = margine[3];
		}
	}
	
	/**
	 * Same rules as the long version: top, left, bottom, right order, and null or a length other
	 * than four changes nothing.
	 */
	public void setMarginBorderless( int[] margine ) {
		if(margine == null || margine.length != 4 ) {
			// do nothing.
		} else {
			// order: top, left, bottom, right
			marginBorderlessTop = margine[0];
			marginBorderlessLeft = margine[1];
			marginBorderlessBottom = margine[2];
			marginBorderlessRight = margine[3];
		}
	}

};
