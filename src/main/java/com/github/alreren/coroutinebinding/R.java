package com.github.alreren.coroutinebinding;

public final class R {
  private R() {
  }

  public static final class string {
    public static int app_name = 2131951755;

    private string() {
    }
  }
}
