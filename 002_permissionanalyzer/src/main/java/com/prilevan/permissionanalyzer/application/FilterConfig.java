package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.List;

/**
 * A {@link FilterConfig} data class holding {@link FilterSet}s,
 * {@link Filter} lists and flags.
 */
public class FilterConfig {
  /**
   * The included {@link FilterSet}.
   */
  private FilterSet includeSet;

  /**
   * The excluded {@link FilterSet}.
   */
  private FilterSet excludeSet;

  /**
   * The default {@link FilterSet}.
   */
  private FilterSet defaultSet;

  /**
   * The included {@link Filter}s.
   */
  private List<Filter> includeFilters;

  /**
   * The excluded {@link Filter}s.
   */
  private List<Filter> excludeFilters;

  /**
   * The default {@link Filter}s.
   */
  private List<Filter> defaultFilters;

  /**
   * The case sensitive flag.
   */
  private boolean caseSensitive;

  /**
   * The recursive flag.
   */
  private boolean recursive;

  /**
   * The hidden flag.
   */
  private boolean hidden;

  /**
   * Get the includeSet.
   *
   * @return the includeSet as a {@link FilterSet}.
   */
  public FilterSet getIncludeSet() {
    return this.includeSet;
  }

  /**
   * Set the includeSet.
   *
   * @param includeSet the includeSet as a {@link FilterSet}.
   */
  public void setIncludeSet(FilterSet includeSet) {
    this.includeSet = includeSet;
  }

  /**
   * Get the excludeSet.
   *
   * @return the excludeSet as a {@link FilterSet}.
   */
  public FilterSet getExcludeSet() {
    return this.excludeSet;
  }

  /**
   * Set the excludeSet.
   *
   * @param excludeSet the excludeSet as a {@link FilterSet}.
   */
  public void setExcludeSet(FilterSet excludeSet) {
    this.excludeSet = excludeSet;
  }

  /**
   * Get the defaultSet.
   *
   * @return the defaultSet as a {@link FilterSet}.
   */
  public FilterSet getDefaultSet() {
    return this.defaultSet;
  }

  /**
   * Set the defaultSet.
   *
   * @param defaultSet the defaultSet as a {@link FilterSet}.
   */
  public void setDefaultSet(FilterSet defaultSet) {
    this.defaultSet = defaultSet;
  }

  /**
   * Get the includeFilters.
   *
   * @return the includeFilters as a {@link List} of {@link Filter}.
   */
  public List<Filter> getIncludeFilters() {
    return this.includeFilters;
  }

  /**
   * Set the includeFilters.
   *
   * @param includeFilters the includeFilters as a {@link List} of
   *          {@link Filter}.
   */
  public void setIncludeFilters(List<Filter> includeFilters) {
    this.includeFilters = includeFilters;
  }

  /**
   * Get the excludeFilters.
   *
   * @return the excludeFilters as a {@link List} of {@link Filter}.
   */
  public List<Filter> getExcludeFilters() {
    return this.excludeFilters;
  }

  /**
   * Set the excludeFilters.
   *
   * @param excludeFilters the excludeFilters as a {@link List} of
   *          {@link Filter}.
   */
  public void setExcludeFilters(List<Filter> excludeFilters) {
    this.excludeFilters = excludeFilters;
  }

  /**
   * Get the defaultFilters.
   *
   * @return the defaultFilters as a {@link List} of {@link Filter}.
   */
  public List<Filter> getDefaultFilters() {
    return this.defaultFilters;
  }

  /**
   * Set the defaultFilters.
   *
   * @param defaultFilters the defaultFilters as a {@link List} of
   *          {@link Filter}.
   */
  public void setDefaultFilters(List<Filter> defaultFilters) {
    this.defaultFilters = defaultFilters;
  }

  /**
   * Get the caseSensitive.
   *
   * @return the caseSensitive flag.
   */
  public boolean isCaseSensitive() {
    return this.caseSensitive;
  }

  /**
   * Set the caseSensitive.
   *
   * @param caseSensitive the caseSensitive flag.
   */
  public void setCaseSensitive(boolean caseSensitive) {
    this.caseSensitive = caseSensitive;
  }

  /**
   * Get the recursive.
   *
   * @return the recursive flag.
   */
  public boolean isRecursive() {
    return this.recursive;
  }

  /**
   * Set the recursive.
   *
   * @param recursive the recursive flag.
   */
  public void setRecursive(boolean recursive) {
    this.recursive = recursive;
  }

  /**
   * Get the hidden.
   *
   * @return the hidden flag.
   */
  public boolean isHidden() {
    return this.hidden;
  }

  /**
   * Set the hidden.
   *
   * @param hidden the hidden flag.
   */
  public void setHidden(boolean hidden) {
    this.hidden = hidden;
  }
}
