/* Stand-in for the AdMob ad request, which no registry serves. */
package com.google.ads;

public class AdRequest
{
}
