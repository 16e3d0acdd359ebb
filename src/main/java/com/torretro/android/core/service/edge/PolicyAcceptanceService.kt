/*
 * Declares an empty class with no members or behaviour.
 */
package com.torretro.android.core.service.edge

class PolicyAcceptanceService
