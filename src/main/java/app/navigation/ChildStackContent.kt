/*
 * A thin wrapper over Decompose's Children that renders a stack's active child through content.
 * Keeping the wrapper lets callers pass only the stack and content, with modifier and animation
 * defaulted.
 */
package app.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.arkivanov.decompose.Child
import com.arkivanov.decompose.extensions.compose.stack.Children
import com.arkivanov.decompose.extensions.compose.stack.animation.StackAnimation
import com.arkivanov.decompose.router.stack.ChildStack
import com.arkivanov.decompose.value.Value

/** Shows the active child of [stack], changing screens with [animation]. */
@Composable
fun <C : Any, T : Any> ChildStackContent(
    stack: Value<ChildStack<C, T>>,
    modifier: Modifier = Modifier,
    animation: StackAnimation<C, T>? = null,
    content: @Composable (Child.Created<C, T>) -> Unit,
) {
    // Passes every argument through unchanged; a null animation is Decompose's default.
    Children(stack = stack, modifier = modifier, animation = animation, content = content)
}
