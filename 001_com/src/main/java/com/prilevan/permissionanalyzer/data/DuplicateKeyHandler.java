package com.prilevan.permissionanalyzer.data;

interface DuplicateKeyHandler {
	
	// adds shift to every id at or above firstId
	void onDuplicateKey(int shift, int firstId);
	
}
