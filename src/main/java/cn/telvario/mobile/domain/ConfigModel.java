/*
 * Holds two settings with plain accessors: a service URL, and a flag for whether posts go to the
 * remote service.
 */
package cn.telvario.mobile.domain;

public class ConfigModel {
	private String serviceUrl;

	private boolean postToRemote;

	public String getServiceUrl() {
		return serviceUrl;
	}

	public boolean isPostToRemote() {
		return postToRemote;
	}

	public void setPostToRemote(boolean postToRemote) {
		this.postToRemote = postToRemote;
	}

	public void setServiceUrl(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

}
