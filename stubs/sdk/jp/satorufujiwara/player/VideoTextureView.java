// Stand-in for exoplayer-textureview's VideoTextureView, which is not served: the TextureView a presenter plays on.
package jp.satorufujiwara.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class VideoTextureView extends TextureView {

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
