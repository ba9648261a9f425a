package com.elralin.appyfrog;

/**
 * Stand-in for the banner advert service, which is not rebuilt here. It only keeps what such a
 * service would: whether the banner is shown or paused, and how often the consent form was asked
 * for. No advert is fetched or drawn.
 */
public class AdHandler
{
	public boolean	gShowing = true;
	public int		gConsentFormRequests = 0;

	public void PauseAd()
	{
		gShowing = false;
	}

	public void DisplayAd()
	{
		gShowing = true;
	}

	public void showConsentForm()
	{
		gConsentFormRequests++;
	}
}
