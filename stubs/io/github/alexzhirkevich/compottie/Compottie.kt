// Stand-in for Compottie (io.github.alexzhirkevich:compottie, Lottie animations in Compose), which is not served for
// Android: a composition keeps its JSON and draws nothing; playing it runs the progress from 0 to 1.
package io.github.alexzhirkevich.compottie

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.painter.Painter

class LottieComposition(val json: String)

interface LottieCompositionSpec {
    class JsonString(val json: String) : LottieCompositionSpec
}

interface LottieCompositionResult : State<LottieComposition?>

interface LottieAnimationState : State<Float>

@Composable
fun rememberLottieComposition(spec: suspend () -> LottieCompositionSpec): LottieCompositionResult {
    val composition = remember { mutableStateOf<LottieComposition?>(null) }
    LaunchedEffect(Unit) { composition.value = LottieComposition((spec() as LottieCompositionSpec.JsonString).json) }
    return remember { object : LottieCompositionResult { override val value get() = composition.value } }
}

@Composable
fun animateLottieCompositionAsState(
    composition: LottieComposition?,
    isPlaying: Boolean = true,
    restartOnPlay: Boolean = true,
    reverseOnRepeat: Boolean = false,
    clipSpec: Any? = null,
    speed: Float = 1f,
    iterations: Int = 1,
): LottieAnimationState {
    val progress = remember { Animatable(0f) }
    LaunchedEffect(composition, isPlaying) {
        if (composition != null && isPlaying) {
            if (restartOnPlay) progress.snapTo(0f)
            // Plays once over 1000 ms divided by speed, ignoring iterations, reverseOnRepeat and
            // clipSpec, unlike Compottie, which follows the composition's own duration.
            progress.animateTo(1f, tween((1000 / speed).toInt()))
        }
    }
    return remember { object : LottieAnimationState { override val value get() = progress.value } }
}

/**
 * Always transparent and ignores progress, where Compottie draws the current animation frame.
 */
@Composable
fun rememberLottiePainter(composition: LottieComposition?, progress: () -> Float): Painter =
    remember { ColorPainter(Color.Transparent) }
