package org.jetbrains.security.fus
