/*
 * Converts Compose text nodes into a "ComposeText" container whose TextNode child holds the
 * content, font and layout settings. Icon glyphs take a separate path and become a
 * "ComposeFontIcon" container holding a bitmap. The text is read from the layout result and passed
 * through FontNameResolver with the privacy font mode before it is stored. The font size is
 * expressed relative to screen height. Alignment, direction and line height are filled in by
 * applyTextLayout from the same layout result.
 */
package sdk.pendo.io.mapping

import android.content.res.Resources
import android.graphics.Rect
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import sdk.pendo.io.converter.NodeConverter
import sdk.pendo.io.model.PrivacyConfig
import sdk.pendo.io.node.FontIconNode
import sdk.pendo.io.node.Node
import sdk.pendo.io.node.TextAlignSpec
import sdk.pendo.io.node.TextAlignSpec.TextAlignValue
import sdk.pendo.io.node.TextNode
import sdk.pendo.io.node.ViewNode
import sdk.pendo.io.text.FontNameResolver
import sdk.pendo.io.textsemantics.SemanticsHelper

class TextConverter : NodeConverter {

    override fun matches(semanticsNode: SemanticsNode): Boolean {
        return SemanticsHelper.isText(semanticsNode)
    }

    override fun toNode(
        semanticsNode: SemanticsNode,
        appResources: Resources,
        privacyConfig: PrivacyConfig
    ): Node {
        val bounds = SemanticsHelper.getBounds(semanticsNode)
        val info = SemanticsHelper.getTextLayout(semanticsNode)
        // Missing text becomes an empty string, so the glyph check and the editable check below
        // always get a value.
        val rawText = SemanticsHelper.getTextContent(info, semanticsNode) ?: ""

        // Icon glyphs are captured as a bitmap instead of text
        if (SemanticsHelper.isIconGlyph(rawText)) {
            // The icon path returns early and skips padding, background, border and elevation.
            return buildFontIconNode(semanticsNode, info, bounds)
        }

        // Non-empty text in an editable field is passed on as user-entered text
        val isUserEditable = SemanticsHelper.isEditable(semanticsNode) && rawText.isNotEmpty()
        // The resolver receives the text, the configured font mode and whether the text counts as
        // user-entered.
        val text = FontNameResolver.resolve(rawText, privacyConfig.fontMode(), isUserEditable)
        val fontSize = SemanticsHelper.getTextHeight(info, semanticsNode)
        val padding = SemanticsHelper.getTextPadding(info, semanticsNode)
        // ViewNode is the container
        // Child TextNode carries text, fonts, colors, layout properties
        val viewNode = ViewNode(semanticsNode.id, nodeId = 0, elementTag = "ComposeText")
        viewNode.setBounds(bounds)
        // The padding array is read as four entries in left, top, right, bottom order.
        viewNode.setPadding(padding[0], padding[1], padding[2], padding[3])
        // Background + border on container
        val bgColor = SemanticsHelper.getBackgroundColor(semanticsNode)
        if (bgColor != null) {
            viewNode.setBackgroundColor(bgColor.toInt())
        }
        viewNode.setBackground(SemanticsHelper.getBackground(semanticsNode))
        val borderColorSpec = SemanticsHelper.getColorSpec(semanticsNode)
        viewNode.setColor(borderColorSpec)
        viewNode.setBorder(SemanticsHelper.getBorder(semanticsNode))
        if (borderColorSpec != null) {
            viewNode.setBorderStyle("solid")
        }
        viewNode.setElevation(SemanticsHelper.getElevation(semanticsNode))

        // Child TextNode carries text and font properties
        val textNode = TextNode(semanticsNode.id + 1, nodeId = 0, elementTagName = "ComposeText")
        textNode.setText(text)
        textNode.setSource(null)
        textNode.setFontVariant("1")
        // System display metrics are used here rather than appResources.
        val screenHeight = Resources.getSystem().displayMetrics.heightPixels
        // Example: a 45 px font on an 1800 px screen gives 45 / 1800 * 90 = 2.25. A zero screen
        // height yields 0 instead of dividing by zero.
        val fontSizeVw = if (screenHeight > 0) ((fontSize / screenHeight) * 90) else 0f
        textNode.setFontSize(fontSizeVw)
        // Typeface lookup uses the app's resources together with the layout result.
        textNode.setTypeface(SemanticsHelper.getTypeface(info, appResources))
        textNode.setFontWeight(SemanticsHelper.getFontWeight(info))
        textNode.setFontStyle(SemanticsHelper.getFontStyle(info))
        textNode.setFontFamily(SemanticsHelper.getFontFamily(info))
        textNode.setTextColor(SemanticsHelper.getTextColor(info))
        textNode.setLetterSpacing(SemanticsHelper.getLetterSpacing(info))
        applyTextLayout(textNode, info)
        viewNode.addChild(textNode)
        return viewNode
    }

    /**
     * Wraps a font icon glyph, rendered as a bitmap, in a container node.
     */
    private fun buildFontIconNode(
        semanticsNode: SemanticsNode,
        info: androidx.compose.ui.text.TextLayoutResult?,
        bounds: Rect
    ): Node {
        val viewNode = ViewNode(semanticsNode.id, nodeId = 0, elementTag = "ComposeFontIcon")
        viewNode.setBounds(bounds)
        val bitmap = SemanticsHelper.getFontIconBitmap(info, semanticsNode)
        // If no glyph bitmap is produced, the container keeps only its bounds and has no child.
        if (bitmap != null) {
            val iconNode = FontIconNode(
                semanticsNode.id + 1, nodeId = 0, bitmap, elementTagName = "ComposeFontIcon"
            )
            viewNode.addChild(iconNode)
        }
        return viewNode
    }

    private fun applyTextLayout(textNode: TextNode, info: TextLayoutResult?) {
        // Without a layout result, direction, alignment, max lines, line height and line count all
        // stay unset.
        if (info == null) return
        val style = info.layoutInput.style
        // Direction comes from the text layout
        val isRtl = info.layoutInput.layoutDirection == LayoutDirection.Rtl
        val align = style.textAlign
        textNode.setDirection(if (isRtl) "rtl" else "ltr")
        // Start and End resolve to physical sides by direction, while Left and Right keep their
        // side. Example: TextAlign.End in RTL gives LEFT. Justify and unset alignments fall
        // back to the start side.
        textNode.setTextAlign(
            when {
                align == TextAlign.Center -> TextAlignSpec(TextAlignValue.CENTER)
                align == TextAlign.Right -> TextAlignSpec(TextAlignValue.RIGHT)
                align == TextAlign.Left -> TextAlignSpec(TextAlignValue.LEFT)
                align == TextAlign.End ->
                    TextAlignSpec(if (isRtl) TextAlignValue.LEFT else TextAlignValue.RIGHT)
                align == TextAlign.Start ->
                    TextAlignSpec(if (isRtl) TextAlignValue.RIGHT else TextAlignValue.LEFT)
                else -> TextAlignSpec(if (isRtl) TextAlignValue.RIGHT else TextAlignValue.LEFT)
            }
        )
        // The line cap is fixed at 16, whatever the layout's actual line count.
        textNode.setMaxLines(16)
        // SP line height → PX (depends on density + fontScale)
        if (style.lineHeight.isSp) {
            val density = info.layoutInput.density
            val scalePxPerSp = density.density * density.fontScale
            textNode.setLineHeight((style.lineHeight.value * scalePxPerSp).toInt())
        }
        textNode.setLineCount(info.lineCount)
    }

    companion object
}
