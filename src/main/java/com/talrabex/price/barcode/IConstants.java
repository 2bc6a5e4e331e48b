/*
 * Defines int codes for barcode decoding steps and results; DECODE_COMPLETE and DECODE_SUCCEDED
 * both equal 2.
 */
package com.talrabex.price.barcode;

public interface IConstants {
	
	 final int DECODE = 0;
	 final int QUIT = 1;
	 final int DECODE_COMPLETE = 2;
	 final int DECODE_FAILED = 3;
	 final int SUCESS = 4;
	 final int RESTART_PREVIEW = 5;
	 final int AUTO_FOCUS = 6;
	 final int DECODE_RESULT = 7;
	 final int DECODE_SUCCEDED = 2;

}
