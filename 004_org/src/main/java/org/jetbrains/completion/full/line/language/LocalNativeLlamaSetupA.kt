/*
 * Settings hook that pins the native LLaMA bundle version and selects the LocalNativeLlama model
 * type, leaving other fields unchanged.
 */
package org.jetbrains.completion.full.line.language

import org.jetbrains.completion.full.line.models.ModelType

internal object LocalNativeLlamaSetupA : (ModelSettings) -> Unit {
    override fun invoke(settings: ModelSettings) {
        settings.nativeLLaMAVersion = "0.1.17-native-llama-bundle"
        settings.modelType = ModelType.LocalNativeLlama
    }
}
