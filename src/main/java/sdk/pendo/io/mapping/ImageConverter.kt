/*
 * Converts image-like Compose semantics nodes into a "ComposeImage" container that can hold an
 * ImageNode child with the captured bitmap. matches accepts nodes carrying the "Image" test tag or
 * nodes that SemanticsHelper reports as images. toNode works in a fixed order. It computes padded
 * bounds, resolves the decorations and copies border, elevation and background. It then maps the
 * alignment to Android gravity. Finally it returns a gray masked box, a box with an image child,
 * or a light gray placeholder when no bitmap exists. The companion helpers translate Compose
 * Alignment and ContentScale values into gravity constants and a ScaleSpec.
 */
package sdk.pendo.io.mapping

import android.content.res.Resources
import android.graphics.Rect
import android.view.Gravity
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.SemanticsNode
import sdk.pendo.io.converter.NodeConverter
import sdk.pendo.io.model.Decoration
import sdk.pendo.io.model.PrivacyConfig
import sdk.pendo.io.node.HeightSpec
import sdk.pendo.io.node.HeightSpec.HeightUnit
import sdk.pendo.io.node.ImageNode
import sdk.pendo.io.node.Node
import sdk.pendo.io.node.ScaleSpec
import sdk.pendo.io.node.ScaleSpec.ScaleType
import sdk.pendo.io.node.ViewNode
import sdk.pendo.io.node.WidthSpec
import sdk.pendo.io.node.WidthSpec.WidthUnit
import sdk.pendo.io.textsemantics.SemanticsHelper

class ImageConverter : NodeConverter {

    override fun matches(semanticsNode: SemanticsNode): Boolean {
        if (SemanticsHelper.hasTestTag(semanticsNode, "Image")) return true
        return SemanticsHelper.isImage(semanticsNode)
    }

    override fun toNode(
        semanticsNode: SemanticsNode,
        appResources: Resources,
        privacyConfig: PrivacyConfig
    ): Node {
        // Bounds registered under the node id take precedence, and the node's own computed bounds
        // are the fallback.
        var bounds = SemanticsHelper.getBoundsById(semanticsNode.id) ?: SemanticsHelper.getBounds(semanticsNode)
        val contentScale = SemanticsHelper.getContentScale(semanticsNode)
        // Padding as (left, top, right, bottom)
        val paddingArray = SemanticsHelper.getPadding(semanticsNode)
        val layoutInfo = semanticsNode.layoutInfo

        // Extend the bounds to the left and top by the padding; right and bottom stay unchanged
        if (paddingArray != null) {
            // Example: bounds (100, 200, 300, 400) with padding [8, 4, 8, 4] become (92, 196, 300,
            // 400).
            bounds = Rect(
                bounds.left - paddingArray[0],
                bounds.top - paddingArray[1],
                bounds.right,
                bounds.bottom
            )
        }

        var backgroundDecoration = SemanticsHelper.getBackground(semanticsNode)

        // With padding, the image decoration is sized to the layout minus the padding
        var resolved: Decoration? = if (paddingArray != null) {
            // Example: a 120x80 layout with padding [10, 5, 10, 5] gives a 100x70 size. Padding
            // larger than the layout clamps that side to 0 instead of going negative.
            val layoutSize = Size(
                (layoutInfo.width - paddingArray[0] - paddingArray[2]).coerceAtLeast(0).toFloat(),
                (layoutInfo.height - paddingArray[1] - paddingArray[3]).coerceAtLeast(0).toFloat()
            )
            SemanticsHelper.getSizedDecoration(layoutInfo, layoutSize)
        } else {
            null
        }
        // The default decoration is fetched only when neither a sized nor a background decoration
        // was found.
        val defaultDecoration = if (resolved == null && backgroundDecoration == null) {
            SemanticsHelper.getDefaultDecoration(layoutInfo)
        } else {
            null
        }
        // The order matters here: the background takes the default first, so that the next line
        // lets the resolved decoration fall back to background, then to default.
        if (backgroundDecoration == null) backgroundDecoration = defaultDecoration
        if (resolved == null) resolved = backgroundDecoration

        // The container uses the semantics id, and the image child below uses id + 1, so both stay
        // distinct within one node.
        val viewNode = ViewNode(semanticsNode.id, nodeId = 0, elementTag = "ComposeImage")
        viewNode.setBounds(bounds)
        if (paddingArray != null) {
            viewNode.setPadding(paddingArray[0], paddingArray[1], paddingArray[2], paddingArray[3])
        }
        viewNode.setBackground(backgroundDecoration)

        val borderColorSpec = SemanticsHelper.getColorSpec(semanticsNode)
        viewNode.setColor(borderColorSpec)
        viewNode.setBorder(SemanticsHelper.getBorder(semanticsNode))
        if (borderColorSpec != null) {
            viewNode.setBorderStyle("solid")
        }
        viewNode.setElevation(SemanticsHelper.getElevation(semanticsNode))

        val bgColor = SemanticsHelper.getBackgroundColor(semanticsNode)
        if (bgColor != null) {
            viewNode.setBackgroundColor(bgColor.toInt())
        }

        // Alignment maps to gravity through toGravityPair. A missing or non-bias alignment centers
        // on both axes.
        val (horizontalGravity, verticalGravity) = toGravityPair(SemanticsHelper.getAlignment(semanticsNode))
        viewNode.setHorizontalGravity(horizontalGravity)
        viewNode.setVerticalGravity(verticalGravity)

        // Masking returns after the container's visual attributes are set but before any bitmap is
        // read, so a masked node never carries image content.
        if (privacyConfig.isMasked()) {
            viewNode.setBackgroundColor(-8355712) // gray
            return viewNode
        }

        val imageKey = SemanticsHelper.getImageKey(semanticsNode)
        // The bitmap is looked up with the image key read from the node.
        val bitmap = SemanticsHelper.getBitmap(semanticsNode, imageKey)
        if (bitmap != null) {
            val scaleSpec = toScaleType(contentScale)
            val imageNode = ImageNode(
                semanticsNode.id + 1,
                nodeId = 0,
                bitmap,
                elementTagName = "ComposeImage"
            )
            imageNode.setSource(null)
            // ContentScale.None keeps the bitmap's own size; otherwise the image fills its container
            if (contentScale == ContentScale.None) {
                imageNode.setWidth(WidthSpec(bitmap.width, WidthUnit.LENGTH))
                imageNode.setHeight(HeightSpec(bitmap.height, HeightUnit.LENGTH))
            } else {
                imageNode.setWidth(WidthSpec(100, WidthUnit.PERCENT))
                imageNode.setHeight(HeightSpec(100, HeightUnit.PERCENT))
            }
            imageNode.setScale(scaleSpec)
            // The decoration is attached only when padding, background or the default produced
            // one.
            if (resolved != null) {
                imageNode.setDecoration(resolved)
            }
            val alpha = SemanticsHelper.getAlpha(semanticsNode)
            if (alpha != null) {
                imageNode.setAlpha(alpha)
            }
            viewNode.addChild(imageNode)
        } else {
            // With no bitmap captured, the container gets a light gray fill as a placeholder and
            // has no child.
            viewNode.setBackgroundColor(-3355444) // light gray
        }
        return viewNode
    }

    companion object {
        /**
         * A bias at or beyond ±0.5 picks the edge gravity, and a bias in between stays centered.
         * Example: BiasAlignment(-1f, 0.2f) gives (START, CENTER_VERTICAL).
         */
        fun toGravityPair(alignment: Alignment?): Pair<Int, Int> {
            var horizontalGravity = Gravity.CENTER_HORIZONTAL
            var verticalGravity = Gravity.CENTER_VERTICAL
            val biased = alignment as? BiasAlignment
            if (biased != null) {
                if (biased.horizontalBias <= -0.5f) {
                    horizontalGravity = Gravity.START
                } else if (biased.horizontalBias >= 0.5f) {
                    horizontalGravity = Gravity.END
                }
                if (biased.verticalBias <= -0.5f) {
                    verticalGravity = Gravity.TOP
                } else if (biased.verticalBias >= 0.5f) {
                    verticalGravity = Gravity.BOTTOM
                }
            }
            return Pair(horizontalGravity, verticalGravity)
        }

        /**
         * Crop and both Fill* variants cover the area, FillBounds stretches, Inside only scales
         * down and None keeps the size. Fit, null and any other value become CONTAIN.
         */
        fun toScaleType(contentScale: ContentScale?): ScaleSpec {
            return when {
                contentScale == ContentScale.Crop ||
                contentScale == ContentScale.FillWidth ||
                contentScale == ContentScale.FillHeight -> {
                    ScaleSpec(ScaleType.COVER)
                }
                contentScale == ContentScale.FillBounds -> {
                    ScaleSpec(ScaleType.FILL)
                }
                contentScale == ContentScale.Inside -> {
                    ScaleSpec(ScaleType.SCALE_DOWN)
                }
                contentScale == ContentScale.None -> {
                    ScaleSpec(ScaleType.NONE)
                }
                else -> {
                    // ContentScale.Fit and anything else → contain
                    ScaleSpec(ScaleType.CONTAIN)
                }
            }
        }
    }
}
