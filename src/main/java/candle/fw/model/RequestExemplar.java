package candle.fw.model;

import candle.fw.FW_Globals;

/**
 * Makes and executes the requests of the types it supports; registered with the
 * {@link RequestFactory}. A makeRequest answer of null means the type is not supported.
 */
public interface RequestExemplar {
	public static final String IBMCopyright = FW_Globals.IBMCopyright;

	/**
	 * Answers null for a type it does not support, which makes the factory ask the next exemplar.
	 */
	public PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID, String criteria);
	public PBasedRequest makeRequest(String requestType, int operation, String objectType, Object objectID, String criteria, PBased constraints);
	/**
	 * Failures are reported only as RequestException, with the error codes listed there.
	 */
	public void executeRequest(PBasedRequest request, PBased executionContext) throws RequestException;
	public void requestDestroyed(PBasedRequest request) throws RequestException;
	public void requestCopied(PBasedRequest request);
}
