package com.syvito.clients;

/**
 * An activity picker. It lists the subthemes of "What's On" that at least one location belongs
 * to, and stores the tapped one on the shared TabHIEWhatsOn (a TabHIEJobs), as the category
 * picker does for jobs.
 */
public class ActivityHIEWhatsOnSelect extends ActivityHIEJobsSelect {

  public static final String TAB_ID = "HIEWhatsOnSelect";

  /**
   * This is the only change from the jobs picker: the subthemes come from the What's On theme.
   */
  @Override
  protected String themeName() {
    return ActivityHIEWhatsOn.THEME_NAME;
  }
}
