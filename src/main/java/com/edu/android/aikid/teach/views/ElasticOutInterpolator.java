/*
 * Eases out with a decaying wobble: the sine term oscillates with the given period while 2^(-10t)
 * damps it, so input 0 gives 1 - 1 = 0 and input 1 gives about 1.
 */
package com.edu.android.aikid.teach.views;

import android.view.animation.Interpolator;

public class ElasticOutInterpolator implements Interpolator {

  private float period;

  public ElasticOutInterpolator(float period) {
    this.period = period;
  }

  @Override
  public float getInterpolation(float input) {
    return (float) (Math.pow(2, -10 * input)
        * Math.sin((input - period / 4) * (2 * Math.PI) / period) + 1);
  }
}
