/*
 * The colour styles StyledToast can show; each needs a branch there.
 */
package toast

enum class ToastStyle {
    SUCCESS
}
