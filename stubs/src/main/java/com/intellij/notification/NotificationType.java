// Stand-in for the host IDE's kinds of notification.
package com.intellij.notification;

public enum NotificationType { WARNING }
