package com.garlevio.darmoresidence.util

/**
 * Voice-call account held by SplashScreenActivity's companion. Declared only: nothing sets it yet.
 */
class VoiceAccount
