package sdk.pendo.io.textsemantics

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Typeface
import android.os.Build
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontListFontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.GenericFontFamily
import androidx.compose.ui.text.font.LoadedFontFamily
import androidx.compose.ui.text.font.ResourceFont
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import java.lang.reflect.Field
import sdk.pendo.io.textutils.FontNameResolver
import sdk.pendo.io.textutils.TextDecorationApplier
import sdk.pendo.io.typography.FontStyleType
import sdk.pendo.io.typography.FontWeightType

/**
 * Centralized text extraction helpers responsible for pulling textual information,
 * typography metrics, or visuals (such as rendered text bitmaps) out of [SemanticsNode] instances.
 */
object SemanticsTextHelper {

    private fun applyTextDecorations(
        lineText: String,
        lineStartOffset: Int,
        text: AnnotatedString,
        textLayoutResult: TextLayoutResult
    ): CharSequence {
        val style = textLayoutResult.layoutInput.style
        val textDecoration = style.textDecoration
        val hasUnderlineGlobal = textDecoration?.contains(TextDecoration.Underline) == true
        val hasStrikeGlobal = textDecoration?.contains(TextDecoration.LineThrough) == true

        val spanStyles = text.spanStyles
        // With no global decoration and no spans there is nothing to mark, so the line is returned
        // as-is and the per-character checks are skipped.
        if (!hasUnderlineGlobal && !hasStrikeGlobal && spanStyles.isEmpty()) {
            return lineText
        }

        // Span ranges are offsets into the whole text while idx counts from the line start, so it
        // is shifted by lineStartOffset; range end is exclusive.
        val isUnderline: (Int) -> Boolean = { idx ->
            val absoluteIdx = lineStartOffset + idx
            hasUnderlineGlobal || spanStyles.any { range ->
                absoluteIdx < range.end && range.start <= absoluteIdx &&
                        range.item.textDecoration?.contains(TextDecoration.Underline) == true
            }
        }

        val isStrikethrough: (Int) -> Boolean = { idx ->
            val absoluteIdx = lineStartOffset + idx
            hasStrikeGlobal || spanStyles.any { range ->
                absoluteIdx < range.end && range.start <= absoluteIdx &&
                        range.item.textDecoration?.contains(TextDecoration.LineThrough) == true
            }
        }

        return TextDecorationApplier.apply(lineText, isUnderline, isStrikethrough)
    }

    /**
     * Retrieves the text size in pixels from the [TextLayoutResult] or geometry of the node.
     * @param textLayoutResult The resolved layout constraints.
     * @param semanticsNode Fallback node geometries.
     * @return The defined text size in raw pixels. When the first line's height is used, it is already in pixels and is returned un-scaled.
     */
    fun getTextSizePx(textLayoutResult: TextLayoutResult?, semanticsNode: SemanticsNode): Float {
        // The sources are tried in order: sp font size, sp line height, measured first line, then
        // node height; em values are skipped.
        textLayoutResult?.let { textLayoutResult ->
            val density = textLayoutResult.layoutInput.density
            // For example 16sp at density 2.75 and fontScale 1 gives 44px.
            val scale = density.density * density.fontScale
            val style = textLayoutResult.layoutInput.style
            if (style.fontSize.isSp) return style.fontSize.value * scale
            if (style.lineHeight.isSp) return style.lineHeight.value * scale
            if (textLayoutResult.lineCount > 0) {
                val lineHeight =
                    textLayoutResult.getLineBottom(0) - textLayoutResult.getLineTop(0)
                if (lineHeight > 0f) {
                    return lineHeight
                }
            }
        }
        // The node height is already in pixels, so no scaling is applied.
        return (semanticsNode.size.height.toFloat())
    }

    /**
     * Maps the font weight to BOLD (weight >= 700) or NORMAL.
     * @param textLayoutResult Layout constraints.
     * @return Resolving [FontWeightType], or `null` if no font weight is set.
     */
    fun getFontWeightType(textLayoutResult: TextLayoutResult?): FontWeightType? {
        return textLayoutResult?.let { layout ->
            val fontWeight =
                layout.layoutInput.style.fontWeight ?: return@let null
            // The cut-off is 700, so a weight of 600 counts as NORMAL.
            if (fontWeight.weight >= 700) FontWeightType.BOLD else FontWeightType.NORMAL
        }
    }

    /**
     * Extracts additional space pads directly from the provided text layout.
     * @param textLayoutResult Layout definitions.
     * @return Letter spacing scaled to screen device pixels, or `null` if it cannot be resolved.
     */
    fun getLetterSpacingPx(textLayoutResult: TextLayoutResult?): Float? {
        val style =
            textLayoutResult?.layoutInput?.style ?: return null
        val letterSpacing = style.letterSpacing
        if (letterSpacing == TextUnit.Unspecified) return null
        // The system display density is used here rather than the layout's density, and fontScale
        // is not applied.
        val density = Resources.getSystem().displayMetrics.density
        return when {
            letterSpacing.isSp -> letterSpacing.value * density
            // Em spacing is relative to the font size, e.g. 0.1em at 16sp with density 3 gives
            // 4.8px; a non-sp font size makes the whole call return null.
            letterSpacing.isEm -> {
                style.fontSize.let { fontSize ->
                    if (fontSize.isSp)
                        letterSpacing.value * fontSize.value * density
                    else return null
                }
            }

            else -> null
        }
    }

    /**
     * Derives paddings from the amount by which the node size exceeds the layout's bounded
     * max constraints, split between both sides.
     * @param textLayoutResult Layout definitions.
     * @param semanticsNode Output node boundary sizes.
     * @return Array paddings encoded tightly as `[left, top, right, bottom]`.
     */
    fun getPaddingValues(
        textLayoutResult: TextLayoutResult?,
        semanticsNode: SemanticsNode
    ): IntArray {
        if (textLayoutResult == null) return intArrayOf(0, 0, 0, 0)

        val constraints = textLayoutResult.layoutInput.constraints
        val actualWidth = semanticsNode.size.width
        val actualHeight = semanticsNode.size.height

        var horizontalPadding = 0
        // Unbounded constraints have no max to compare against, so that axis gets no padding; a
        // node smaller than the max is clamped to 0.
        if (constraints.hasBoundedWidth) {
            horizontalPadding =
                (actualWidth - constraints.maxWidth).coerceAtLeast(0)
        }

        var verticalPadding = 0
        if (constraints.hasBoundedHeight) {
            verticalPadding =
                (actualHeight - constraints.maxHeight).coerceAtLeast(0)
        }

        // An odd remainder goes to the right or bottom side, e.g. node width 105 with maxWidth 100
        // gives 5, split as left 2 and right 3.
        return intArrayOf(
            horizontalPadding / 2,
            verticalPadding / 2,
            horizontalPadding - horizontalPadding / 2,
            verticalPadding - verticalPadding / 2
        )
    }

    /**
     * Generic rendering style distinction between NORMAL/ITALIC.
     * @param textLayoutResult Layout constraints.
     * @return Current rendering type context, or `null` if no font style is set.
     */
    fun getFontStyleType(textLayoutResult: TextLayoutResult?): FontStyleType? {
        return textLayoutResult?.let { layout ->
            val fontStyle =
                layout.layoutInput.style.fontStyle ?: return@let null
            if (fontStyle == FontStyle.Italic) FontStyleType.ITALIC else FontStyleType.NORMAL
        }
    }

    /**
     * Pulls the string contents from the text layout, line by line with decorations applied,
     * or otherwise from the `Text` / `EditableText` entries of the semantic node config.
     * Joins multiple line segments with `\n`.
     * @param textLayoutResult Optional targeted native Layout reference.
     * @param semanticsNode Node holding configured representations of text.
     * @return String payload including `\n` separators, or `null`.
     */
    fun extractText(
        textLayoutResult: TextLayoutResult?,
        semanticsNode: SemanticsNode
    ): String? {
        textLayoutResult?.let { textLayoutResult ->
            val text = textLayoutResult.layoutInput.text.text
            val annotatedString = textLayoutResult.layoutInput.text
            val builder = StringBuilder()
            for (i in 0 until textLayoutResult.lineCount) {
                val lineStart = textLayoutResult.getLineStart(i)
                // visibleEnd = true drops trailing whitespace from each line; the clamp keeps
                // substring inside the text bounds.
                val lineEnd = textLayoutResult.getLineEnd(i, true).coerceAtMost(text.length)
                val lineText = text.substring(lineStart, lineEnd)

                builder.append(applyTextDecorations(lineText, lineStart, annotatedString, textLayoutResult))

                // A newline goes between lines but never after the last one, and is skipped when
                // the line text already ends with its own break, so breaks are not doubled.
                if (i < textLayoutResult.lineCount - 1 && !lineText.endsWith('\n')) {
                    builder.append('\n')
                }
            }
            // When a layout result exists the config entries are never consulted, even if the
            // joined text is empty.
            return builder.toString().takeIf { it.isNotEmpty() }
        }
        // The first Text or EditableText entry in config order that produces a value wins; list
        // values are joined one per line.
        for ((key, value) in semanticsNode.config) {
            if (key.name == "Text" || key.name == "EditableText") {
                if (value is List<*> && value.isNotEmpty()) return value.joinToString("\n")
                value?.toString()?.takeIf { it.isNotEmpty() }?.let { return it }
            }
        }
        return null
    }

    /**
     * Re-paints raw `TextLayoutResult` logic directly onto a temporary transient Android bounds Bitmap object.
     * @param textLayoutResult Rendering elements.
     * @param semanticsNode Node mapping geometries for output parameters.
     * @return Transient Bitmap `ARGB_8888` representing standard text, or null if canvas generation failed.
     */
    fun renderToBitmap(
        textLayoutResult: TextLayoutResult?,
        semanticsNode: SemanticsNode
    ): Bitmap? {
        textLayoutResult ?: return null
        val width = semanticsNode.size.width
        val height = semanticsNode.size.height
        // Bitmap.createBitmap rejects zero dimensions, so empty nodes return null before
        // allocating.
        if (width > 0 && height > 0) {
            try {
                val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                // The platform canvas is wrapped in a Compose Canvas so the paragraph can paint
                // into the bitmap, starting at the origin.
                val canvas = Canvas(android.graphics.Canvas(bitmap))
                textLayoutResult.multiParagraph.paint(canvas)
                return bitmap
            } catch (e: Exception) {
            }
        }
        return null
    }

    private fun stripFontWeightSuffix(name: String): String {
        val suffixes = listOf(
            "_thin", "_light", "_regular", "_medium", "_semibold",
            "_bold", "_extrabold", "_black", "_italic", "_condensed", "_narrow"
        )
        var result = name.lowercase()
        var changed = true
        // Repeats until no suffix matches so stacked suffixes are all removed, e.g.
        // "Inter_SemiBold_Italic" becomes "inter"; the result is always lowercase.
        while (changed) {
            changed = false
            for (suffix in suffixes) {
                if (result.endsWith(suffix)) {
                    result = result.removeSuffix(suffix)
                    changed = true
                }
            }
        }
        return result
    }

    /**
     * Returns the text style's color as an ARGB `Int`.
     * @param textLayoutResult Current node render styles.
     * @return The ARGB color, or `null` if the color is unspecified.
     */
    fun getColorArgb(textLayoutResult: TextLayoutResult?): Int? {
        val color = textLayoutResult?.layoutInput?.style?.color
            ?: return null
        // An unspecified color is reported as null rather than converted.
        if (color == Color.Unspecified) return null
        return color.toArgb()
    }

    /**
     * Resolves the name of the font family used by the text style, for generic, loaded
     * and font-list families.
     * @param textLayoutResult Current representation of canvas font descriptors.
     * @param appResources App's core runtime `Resources` context, used to derive `ResourceFont` name IDs.
     * @return Font family name, or `null` if it cannot be determined.
     */
    fun getFontFamilyName(
        textLayoutResult: TextLayoutResult?,
        appResources: Resources?
    ): String? {
        val fontFamily =
            textLayoutResult?.layoutInput?.style?.fontFamily ?: return null

        // Any other FontFamily subtype gives null.
        return when (fontFamily) {
            is GenericFontFamily -> fontFamily.name
            is LoadedFontFamily -> getLoadedFamilyName(fontFamily)
            is FontListFontFamily -> getFontListFamilyName(fontFamily, appResources)
            else -> null // Cannot reliably determine the font family name
        }
    }

    private fun getFontListFamilyName(
        fontFamily: FontListFontFamily,
        appResources: Resources?
    ): String? {
        // Any exception, such as an unknown resource ID, ends the whole search with null rather
        // than moving on to the next font.
        try {
            // The first font that yields a name wins; ResourceFont entries are skipped when no
            // Resources are given.
            for (font in fontFamily.fonts) {
                when (font) {
                    is ResourceFont -> {
                        if (appResources != null) {
                            val entryName = appResources.getResourceEntryName(font.resId)
                            if (!entryName.isNullOrEmpty()) return stripFontWeightSuffix(entryName)
                        }
                    }

                    else -> {
                        // The class and its fields are matched by name through reflection, so a
                        // renamed class or field yields no name.
                        if (font.javaClass.simpleName == "DeviceFontFamilyNameFont") {
                            val familyNameFontField =
                                font.javaClass.declaredFields.firstOrNull { it.name == "familyName" }
                            val familyNameObj =
                                familyNameFontField?.let { it.isAccessible = true; it.get(font) }

                            if (familyNameObj != null) {
                                val nameField =
                                    familyNameObj.javaClass.declaredFields.firstOrNull { it.name == "name" }
                                val name = nameField?.let { it.isAccessible = true; it.get(familyNameObj) } as? String
                                if (!name.isNullOrEmpty()) return name
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    private fun getLoadedFamilyName(fontFamily: LoadedFontFamily): String? {
        return try {
            val typeface = fontFamily.typeface
            // Takes the first declared field on the wrapper whose type is the platform Typeface.
            val typefaceField: Field? =
                typeface.javaClass.declaredFields.firstOrNull { it.type == Typeface::class.java }
            val javaTypeface = typefaceField?.let { it.isAccessible = true; it.get(typeface) } as? Typeface

                ?: return null
            getTypefaceFamilyName(javaTypeface)
        } catch (e: Exception) {
            null
        }
    }

    // Invokes the node's GetTextLayoutResult action and returns the first result it produces.
    fun getTextLayoutResult(semanticsNode: SemanticsNode): TextLayoutResult? {
        return try {
            for ((key, value) in semanticsNode.config) {
                // The action fills the supplied list; values that are not an AccessibilityAction
                // are skipped and any exception gives null.
                if (key.name != "GetTextLayoutResult") continue
                val accessibilityAction = value as? AccessibilityAction<*> ?: continue
                val output = ArrayList<TextLayoutResult>()
                @Suppress("UNCHECKED_CAST")
                val action =
                    accessibilityAction.action as ((ArrayList<TextLayoutResult>) -> Boolean)?
                action?.invoke(output)
                if (output.isNotEmpty()) return output.first()
            }
            null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Checks whether the given name is a known system font name.
     * @param text Font name.
     * @return `true` if the name is recognized as a system font.
     */
    fun isSystemFontName(text: String): Boolean {
        return FontNameResolver.isSystemFont(text)
    }

    private fun getTypefaceFamilyName(typeface: Typeface): String? {
        // systemFontFamilyName exists only from API 34 and is null for non-system fonts, so the
        // resolver is the fallback in both branches.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            typeface.systemFontFamilyName ?: FontNameResolver.resolveFamilyName(typeface)
        } else {
            FontNameResolver.resolveFamilyName(typeface)
        }
    }

    /**
     * Determine the text direction from the text layout result.
     *
     * @param textLayoutResult Required to determine the layout direction.
     * @return "embed" if right-to-left, "normal" otherwise, null if no layout result is given.
     */
    fun getTextDirection(textLayoutResult: TextLayoutResult?): String? {

        return if (textLayoutResult == null) null else when (textLayoutResult.layoutInput.layoutDirection) {
            // Only Rtl maps to "embed"; Ltr gives "normal".
            LayoutDirection.Rtl -> "embed"
            else -> "normal"
        }
    }

}
