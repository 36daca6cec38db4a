package com.cloudera.headlamp.api;

import java.util.Objects;

/**
 * Stand-in: an owner and a group, as a map key.
 */
public class UserGroupPair {
  public String user;
  public String group;

  public UserGroupPair(String user, String group) {
    this.user = user;
    this.group = group;
  }

  public String getUser() {
    return user;
  }

  public String getGroup() {
    return group;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof UserGroupPair && user.equals(((UserGroupPair) o).user)
        && group.equals(((UserGroupPair) o).group);
  }

  @Override
  public int hashCode() {
    return Objects.hash(user, group);
  }
}
