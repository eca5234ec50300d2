/*
 * Stand-in for the ad service's request, whose SDK no registry serves. It carries nothing; the
 * stand-in AdView loads no ad from it.
 */
package com.google.ads;

public class AdRequest {
}
