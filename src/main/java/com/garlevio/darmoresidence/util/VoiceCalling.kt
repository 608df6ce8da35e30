package com.garlevio.darmoresidence.util

/**
 * Voice-call handle held by SplashScreenActivity's companion. Declared only: nothing sets it yet.
 */
class VoiceCalling
