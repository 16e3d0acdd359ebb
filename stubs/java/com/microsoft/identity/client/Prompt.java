// Stand-in for MSAL's com.microsoft.identity.client.Prompt: how an interactive sign-in prompts.
// The stand-in has no credentials screen, so the value is carried and not acted on.
package com.microsoft.identity.client;

public enum Prompt {
    LOGIN
}
