/*
 * Draws the card preview on the GL thread. onSurfaceCreated must run first: it builds the two
 * shader programs and both textures, and hands the camera texture to the camera provider. Each
 * onDrawFrame then takes either the provider's picture or the camera's SurfaceTexture.
 * setTexCoords maps the card's four corners back into that frame, setColorMatrix turns the
 * effect's colour matrix into shader uniforms, and one textured quad is drawn into the viewport
 * left inside the frame's border. switchTexture, copyParams and onRestoreInstanceState change only
 * the volatile cameraTex, effect and frame, and onDrawFrame reads each of them once per frame.
 */
package peldetro.bright.camera.gl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import peldetro.bright.camera.decorations.Decorations;
import peldetro.bright.camera.decorations.Effect;
import peldetro.bright.camera.decorations.Frame;
import peldetro.bright.camera.model.card.CardData;
import peldetro.bright.camera.model.card.CardsUtils;
import peldetro.bright.camera.ui.camera2.CameraEffectManager;
import peldetro.bright.camera.ui.edit.CameraFrameProvider;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the frame provider's picture as the card: the camera texture with the camera's current
 * effect, or a card's picture with the card's effect inside its frame's border (caption and
 * watermark are views above). CardsUtils.renderCard draws the same with Canvas.
 */
public class PreviewRenderer implements GLSurfaceView.Renderer {
    /**
     * Passes the quad's clip-space position through and multiplies its texture coordinate by
     * uTexMatrix. That matrix is the identity for the picture and the SurfaceTexture's transform
     * for the camera.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "  vTexCoord = (uTexMatrix * vec4(aTexCoord, 0.0, 1.0)).xy;\n"
            + "}\n";
    /**
     * SAMPLER is replaced per program: samplerExternalOES for the camera and sampler2D for the
     * picture. The clamp keeps the colour in 0..1 after the offset is added.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform SAMPLER uTexture;\n"
            + "uniform mat4 uColorMatrix;\n"
            + "uniform vec4 uColorOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = clamp(uColorMatrix * texture2D(uTexture, vTexCoord) + uColorOffset, 0.0, 1.0);\n"
            + "}\n";
    /** The card's corners: top left, bottom left, top right, bottom right. */
    private static final float[] CORNERS = {0, 0, 0, 1, 1, 0, 1, 1};

    /**
     * Read once at the start of each onDrawFrame, so callers set the matching provider before
     * calling switchTexture.
     */
    public FrameProvider frameProvider;

    private final Decorations decorations;
    /**
     * Non-null only when the constructor was given a CameraFrameProvider; without it, the camera
     * branch draws only the background.
     */
    private final CameraFrameProvider cameraFrameProvider;
    /**
     * True draws the camera texture with the camera's live effect and no frame; false draws the
     * provider's picture with the stored effect and frame.
     */
    private volatile boolean cameraTex;
    /** The card's effect and frame ids, for the picture. */
    private volatile int effect;
    private volatile int frame;

    private int cameraProgram;
    private int pictureProgram;
    private int cameraTextureId;
    private int pictureTextureId;
    /**
     * The buffer last sent to the picture texture, compared by identity to skip repeated uploads.
     */
    private IntBuffer uploadedFrame;
    private int surfaceWidth;
    private int surfaceHeight;
    private Effect cachedEffect;
    private Frame cachedFrame;
    private final float[] texMatrix = new float[16];
    private final float[] colorMatrix = new float[16];
    private final float[] colorOffset = new float[4];
    /**
     * A clip-space quad in the same corner order as CORNERS, so the four-vertex triangle strip
     * covers the whole viewport.
     */
    private final FloatBuffer positions = floatBuffer(new float[] {-1, 1, -1, -1, 1, 1, 1, -1});
    /**
     * Refilled by setTexCoords on every frame.
     */
    private final FloatBuffer texCoords = floatBuffer(new float[8]);

    public PreviewRenderer(Context context, FrameProvider frameProvider, Decorations decorations, boolean cameraTex) {
        this.frameProvider = frameProvider;
        this.decorations = decorations;
        this.cameraFrameProvider = frameProvider instanceof CameraFrameProvider ? (CameraFrameProvider) frameProvider : null;
        this.cameraTex = cameraTex;
    }

    /**
     * Only effect and frame are kept; cameraTex comes from the constructor again.
     */
    public Bundle onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putInt("effect", effect);
        state.putInt("frame", frame);
        return state;
    }

    public void onRestoreInstanceState(Bundle state) {
        effect = state.getInt("effect");
        frame = state.getInt("frame");
    }

    public boolean isCameraTex() {
        return cameraTex;
    }

    /**
     * Flips between the camera texture and the picture once the caller has set the matching frame
     * provider. A shot keeps the camera's effect until copyParams gives the card's.
     */
    public void switchTexture() {
        // On leaving the camera, the effect shown at that moment becomes the picture's effect, and
        // the frame is cleared.
        if (cameraTex) {
            effect = currentCameraEffect();
            frame = 0;
        }
        cameraTex = !cameraTex;
    }

    public void copyParams(CardData card) {
        effect = card.effect;
        frame = card.frame;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The extension directive is placed ahead of the shader's precision line, as GLSL
        // requires.
        cameraProgram = createProgram("#extension GL_OES_EGL_image_external : require\n"
                + FRAGMENT_SHADER.replace("SAMPLER", "samplerExternalOES"));
        pictureProgram = createProgram(FRAGMENT_SHADER.replace("SAMPLER", "sampler2D"));
        int[] textures = new int[2];
        GLES20.glGenTextures(2, textures, 0);
        cameraTextureId = textures[0];
        pictureTextureId = textures[1];
        setUpTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTextureId);
        setUpTexture(GLES20.GL_TEXTURE_2D, pictureTextureId);
        // A new context has no uploaded pixels, so this forces the next picture frame to be
        // uploaded again.
        uploadedFrame = null;
        if (cameraFrameProvider != null) {
            // The SurfaceTexture is built on this thread's texture, so updateTexImage in
            // onDrawFrame fills the texture the camera program samples.
            cameraFrameProvider.createSurfaceTexture(cameraTextureId);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Local copies keep one frame consistent even if the UI thread swaps the provider or
        // texture mode meanwhile.
        FrameProvider provider = frameProvider;
        boolean camera = cameraTex;
        int width = provider.getFrameWidth();
        int height = provider.getFrameHeight();

        // Stays the identity for the picture; the camera branch overwrites it with the
        // SurfaceTexture's transform.
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
        if (camera) {
            if (cameraFrameProvider == null || cameraFrameProvider.surfaceTexture == null) {
                // A width of -1 marks a frame with nothing to draw; the clear below still paints
                // the background.
                width = -1;
            } else {
                cameraFrameProvider.surfaceTexture.updateTexImage();
                cameraFrameProvider.surfaceTexture.getTransformMatrix(texMatrix);
            }
        } else {
            IntBuffer data = provider.getFrame();
            if (data == null) {
                width = -1;
            } else if (data != uploadedFrame) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pictureTextureId);
                data.position(0);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, data);
                uploadedFrame = data;
            }
        }

        // The camera never shows a frame, so its background is black.
        Frame cardFrame = camera ? null : frame(frame);
        int background = cardFrame != null ? cardFrame.borderColor : Color.BLACK;
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(Color.red(background) / 255f, Color.green(background) / 255f, Color.blue(background) / 255f, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Checked after the clear, so an unknown or empty frame shows just the background colour.
        if (width <= 0 || height <= 0) {
            return;
        }
        if (cardFrame != null) {
            // The border is scaled by the surface width and taken off all four sides. For example,
            // a border width of 0.05 on a 1080 px surface gives 54 px and a viewport 972 px wide.
            int border = Math.round(cardFrame.borderWidth * surfaceWidth);
            GLES20.glViewport(border, border, surfaceWidth - 2 * border, surfaceHeight - 2 * border);
        }

        setTexCoords(provider, width, height, camera);
        // The camera's effect is read on every frame, so a newly picked effect shows on the next
        // frame.
        setColorMatrix(effect(camera ? currentCameraEffect() : effect));

        int program = camera ? cameraProgram : pictureProgram;
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(camera ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D,
                camera ? cameraTextureId : pictureTextureId);
        // Texture unit 0, matching the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uColorMatrix"), 1, false, colorMatrix, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "uColorOffset"), 1, colorOffset, 0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, positions);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoords);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabling both arrays keeps attribute state from carrying into other drawing on this
        // context.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /**
     * Maps each card corner back to the frame: through the inverse of (rotation about the frame's
     * centre, then the provider's matrix). A matrix never set (identity) means centred.
     */
    private void setTexCoords(FrameProvider provider, int width, int height, boolean camera) {
        // Worked case: a 200x100 frame, orientation 0 and an identity matrix. The centred matrix
        // scales by 1/100, so the corner (0,0) maps back to pixel (50,0), giving texture (0.25,0),
        // and (1,1) maps to (150,100), giving (0.75,1). Only the central square is shown.
        Matrix toCard = new Matrix();
        toCard.setRotate(provider.getOrientation(), width / 2f, height / 2f);
        Matrix matrix = provider.getMatrix();
        if (matrix.isIdentity()) {
            matrix = new Matrix();
            CardsUtils.setCenterTextureMatrix(matrix, width, height);
        }
        // postConcat applies the rotation first and then the provider's mapping, the same order
        // CardsUtils.renderCard uses.
        toCard.postConcat(matrix);
        Matrix toFrame = new Matrix();
        toCard.invert(toFrame);
        float[] points = CORNERS.clone();
        toFrame.mapPoints(points);
        for (int i = 0; i < points.length; i += 2) {
            points[i] /= width;
            // A SurfaceTexture's coordinates start at the bottom, a picture's rows at the top.
            points[i + 1] = camera ? 1 - points[i + 1] / height : points[i + 1] / height;
        }
        // GL reads the attribute from the buffer's current position, so it is rewound after the
        // put.
        texCoords.put(points).position(0);
    }

    /** ColorMatrix rows (4x5, offsets 0..255) into a column-major mat4 and an offset vec4. */
    private void setColorMatrix(Effect cardEffect) {
        // A missing effect leaves colours unchanged: identity matrix and zero offset.
        if (cardEffect == null) {
            android.opengl.Matrix.setIdentityM(colorMatrix, 0);
            colorOffset[0] = colorOffset[1] = colorOffset[2] = colorOffset[3] = 0;
            return;
        }
        float[] m = cardEffect.colorMatrix;
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // The mat4 is uploaded column-major. For example, row 0 of the ColorMatrix, [a b c
                // d e], fills indices 0, 4, 8 and 12 with a, b, c and d.
                colorMatrix[column * 4 + row] = m[row * 5 + column];
            }
            // The offset is divided by 255 because shader colours run 0..1. An offset of 51
            // becomes 0.2.
            colorOffset[row] = m[row * 5 + 4] / 255f;
        }
    }

    private int currentCameraEffect() {
        CameraEffectManager manager = CameraEffectManager.getInstance();
        // Effect id 0 means no effect, which is what effect(0) returns.
        if (manager == null || manager.uninitialized()) {
            return 0;
        }
        try {
            return manager.getEffect();
        } catch (IndexOutOfBoundsException e) {
            // The UI thread is between setting a smaller group and picking a position in it: this
            // frame goes without an effect.
            return 0;
        }
    }

    private Effect effect(int id) {
        if (id == 0) {
            return null;
        }
        // A one-entry cache: Decorations is asked again only when the id changes.
        if (cachedEffect == null || cachedEffect.id != id) {
            cachedEffect = decorations.getEffect(id);
        }
        return cachedEffect;
    }

    private Frame frame(int id) {
        if (id == 0) {
            return null;
        }
        if (cachedFrame == null || cachedFrame.id != id) {
            cachedFrame = decorations.getFrame(id);
        }
        return cachedFrame;
    }

    /**
     * Linear filtering without mipmaps and clamp-to-edge wrapping. These are also the only
     * settings an external OES texture allows.
     */
    private static void setUpTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    /**
     * Both shaders are compiled against the shared vertex shader. A link failure throws with GL's
     * log on the GL thread.
     */
    private static int createProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("Link failed: " + GLES20.glGetProgramInfoLog(program));
        }
        return program;
    }

    /**
     * A compile failure throws with the shader's info log rather than returning an unusable
     * shader.
     */
    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            throw new IllegalStateException("Compile failed: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // A direct buffer in native order, 4 bytes per float, as glVertexAttribPointer reads it
        // from native memory.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
