/*
 * Represents a width-to-height ratio reduced to lowest terms and shared between callers. of()
 * divides both parts by their gcd and looks the pair up in a static two-level cache, so equal
 * ratios come back as the same instance. Ordering goes by the float value from getRatio.
 * Parcelling writes the two ints and rebuilds the object through of(), so a round trip still
 * returns the cached instance.
 */
package com.edu.android.common.camera.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

public class AspectRatio implements Parcelable, Comparable {
  private final int numerator;
  private final int denominator;
  /**
   * The outer index is the reduced numerator and the inner index is the reduced denominator;
   * entries are added here and never removed.
   */
  private static final SparseArrayCompat<SparseArrayCompat<AspectRatio>> CACHE = new SparseArrayCompat<>(16);

  @Override
  public int compareTo(@NonNull Object o) {
    // Casts the argument, so passing anything other than an AspectRatio throws ClassCastException.
    return compareRatio((AspectRatio) o);
  }

  public static AspectRatio of(int x, int y) {
    // For of(1920, 1080), gcd returns 120, so the pair becomes 16 and 9 and the cached 16:9
    // instance is returned.
    int gcd = gcd(x, y);
    x /= gcd;
    y /= gcd;

    SparseArrayCompat<AspectRatio> ratios = CACHE.get(x);
    if (ratios == null) {
      AspectRatio ratio = new AspectRatio(x, y);
      ratios = new SparseArrayCompat<>();
      ratios.put(y, ratio);
      CACHE.put(x, ratios);
      return ratio;
    } else {
      AspectRatio ratio = ratios.get(y);
      if (ratio == null) {
        ratio = new AspectRatio(x, y);
        ratios.put(y, ratio);
      }
      return ratio;
    }
  }

  private AspectRatio(int x, int y) {
    numerator = x;
    denominator = y;
  }

  public int getNumerator() {
    return numerator;
  }

  public int getDenominator() {
    return denominator;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (this == obj) {
      return true;
    } else if (obj instanceof AspectRatio) {
      AspectRatio ratio = (AspectRatio) obj;
      return numerator == ratio.numerator && denominator == ratio.denominator;
    }
    return false;
  }

  @Override
  public String toString() {
    return numerator + ":" + denominator;
  }

  public float getRatio() {
    return (float) numerator / denominator;
  }

  @Override
  public int hashCode() {
    // Rotates the numerator by 16 bits and XORs in the denominator; for 16:9 that is (16 << 16) ^
    // 9 = 1048585.
    return denominator ^ ((numerator << (Integer.SIZE / 2)) | (numerator >>> (Integer.SIZE / 2)));
  }

  public int compareRatio(@NonNull AspectRatio ratio) {
    if (equals(ratio)) {
      return 0;
    } else {
      float diff = getRatio() - ratio.getRatio();
      if (diff > 0) {
        return 1;
      } else {
        return -1;
      }
    }
  }

  public AspectRatio inverse() {
    return AspectRatio.of(denominator, numerator);
  }

  /**
   * Calculates the greatest common divisor (gcd) of a and b, with the Euclidean algorithm.
   */
  private static int gcd(int a, int b) {
    // Trace for (1920, 1080): the remainders run 840, 240, 120, then 0, and the last divisor, 120,
    // is returned.
    while (true) {
      final int tmp = a;
      a = b;
      if (a == 0) {
        return tmp;
      }
      b = tmp % a;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(numerator);
    dest.writeInt(denominator);
  }

  public static final Creator<AspectRatio> CREATOR = new Creator<AspectRatio>() {
    @Override
    public AspectRatio createFromParcel(Parcel source) {
      // Java evaluates arguments left to right, so the first readInt is the numerator, matching
      // the order used in writeToParcel.
      return AspectRatio.of(source.readInt(), source.readInt());
    }

    @Override
    public AspectRatio[] newArray(int size) {
      return new AspectRatio[size];
    }
  };
}
