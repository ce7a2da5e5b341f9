package com.telvavan.client.base.ui.pull2refresh;

public interface TFILoadingLayout {
	
	public enum State {
		/** Initial, or reset state */
		NONE,
		/** When the UI is in a state which means that user is not interacting w/ it */
		RESET,
		/** When the UI is being pulled by the user, but has not been pulled far enough so that it refreshes when released */
		PULL_TO_REFRESH,
		/** Being pulled ready to refresh */
		RELEASE_TO_REFRESH,
		/** Refresh providing data. */
		REFRESHING,
		/** When loading the next page, will set a temp footer */
		@Deprecated
		LOADING,
		/**
		 * Terminal state for paging: no further page is expected after this.
		 */
		NO_MORE_DATA
	}

	State getState();
	
	void setState(State state);
	
	/**
	 * Receives how far the layout has been pulled, as a scale of its own size.
	 */
	void onPull(float scaleOfLayout);

	int getContentSize();

}
