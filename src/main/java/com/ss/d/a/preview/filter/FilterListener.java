/*
 * Receives filter commands: applyFilter with a resource path and a temporary flag, and setFilter
 * with a value that FilterEffect sets to null to clear.
 */
package com.ss.d.a.preview.filter;

public interface FilterListener {
  void setFilter(String path);

  void applyFilter(String path, boolean onTemp);
}
