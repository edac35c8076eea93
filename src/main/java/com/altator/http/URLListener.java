/*
 * Callback that receives a finished response's raw bytes.
 */
package com.altator.http;

public interface URLListener {
	public void updateResponse( byte[] data );
}
