package com.talbevel.android.GLVideoView;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 把最新一帧 I420 分三张纹理上传，着色器里转成 RGB 画满视图。
 * update() 可在任意线程调用，只保留最新的一帧
 */
public class GLVideoRenderer implements GLSurfaceView.Renderer {
    private static final String VERTEX_SHADER = "attribute vec4 aPosition;attribute vec2 aTexCoord;varying vec2 vTexCoord;"
            + "void main(){gl_Position=aPosition;vTexCoord=aTexCoord;}";
    private static final String FRAGMENT_SHADER = "precision mediump float;varying vec2 vTexCoord;"
            + "uniform sampler2D yTex;uniform sampler2D uTex;uniform sampler2D vTex;"
            + "void main(){float y=1.164*(texture2D(yTex,vTexCoord).r-0.0625);"
            + "float u=texture2D(uTex,vTexCoord).r-0.5;float v=texture2D(vTex,vTexCoord).r-0.5;"
            + "gl_FragColor=vec4(y+1.596*v,y-0.391*u-0.813*v,y+2.018*u,1.0);}";
    private static final float[] VERTICES = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final GLSurfaceView view;
    private final Object frameLock = new Object();
    private final int[] textures = new int[3];
    private FloatBuffer vertexBuffer;
    private int program;
    private int width;
    private int height;
    private byte[] frame;
    private long frameCount;

    GLVideoRenderer(GLSurfaceView view) {
        this.view = view;
    }

    public void update(int width, int height) {
        synchronized (frameLock) {
            if (this.width != width || this.height != height) {
                this.width = width;
                this.height = height;
                frame = null;
            }
        }
    }

    public void update(byte[] yuv) {
        synchronized (frameLock) {
            int size = width * height * 3 / 2;
            if (size == 0 || yuv.length < size) return;
            if (frame == null || frame.length != size) frame = new byte[size];
            System.arraycopy(yuv, 0, frame, 0, size);
            frameCount++;
        }
        view.requestRender();
    }

    void clear() {
        synchronized (frameLock) {
            frame = null;
        }
        view.requestRender();
    }

    public long getFrameCount() {
        synchronized (frameLock) {
            return frameCount;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glGenTextures(3, textures, 0);
        for (int texture : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTICES).position(0);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        GLES20.glViewport(0, 0, w, h);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (frameLock) {
            if (frame == null) return;
            int ySize = width * height;
            upload(0, 0, width, height);
            upload(1, ySize, width / 2, height / 2);
            upload(2, ySize + ySize / 4, width / 2, height / 2);
        }
        GLES20.glUseProgram(program);
        String[] samplers = {"yTex", "uTex", "vTex"};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        vertexBuffer.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, vertexBuffer);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void upload(int plane, int offset, int w, int h) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + plane);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[plane]);
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offset, w * h));
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
