/*
 * Settings hook that pins the native LLaMA bundle version and turns on fimModel.
 */
package org.jetbrains.completion.full.line.language

internal object FimNativeLlamaSetupA : (ModelSettings) -> Unit {
    override fun invoke(settings: ModelSettings) {
        settings.nativeLLaMAVersion = "0.1.146-native-llama-bundle"
        settings.fimModel = true
    }
}
