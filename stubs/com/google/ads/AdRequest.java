// Stand-in for the old ad SDK (com.google.ads), which no registry serves: a request asks for nothing.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
	}
}
