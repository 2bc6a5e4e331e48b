package com.talrabex.price.cropeimage;

/**
 * Told by the image editor how editing ended.
 */
public interface ImageEditorCallback {

	/** The crop was saved to path; rotateAngleDgr is the display's rotation while saving. */
	void onComplateEditor(String path, int rotateAngleDgr);

	void onCancelEditor();

}
