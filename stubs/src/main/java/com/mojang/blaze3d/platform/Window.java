// Stand-in for Minecraft 1.21.1: Window, written from what the mod calls.
package com.mojang.blaze3d.platform;

import org.lwjgl.BufferUtils;
import org.lwjgl.PointerBuffer;
import org.lwjgl.egl.EGL;
import org.lwjgl.egl.EGL10;
import org.lwjgl.egl.EGL12;
import org.lwjgl.egl.EGL14;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.Configuration;
import org.lwjgl.system.JNI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The game window: its size in pixels and the GUI scale that gives the GUI size. No real window
 * opens, but as the game's window does, it makes an OpenGL context current on the thread that
 * builds it (the client thread), headless: Mesa's EGL surfaceless platform, with a frame buffer of
 * the window's size bound for drawing and reading. Without EGL the game goes on with no context.
 */
public class Window {
    private static final Logger LOGGER = LoggerFactory.getLogger("Window");
    /** EGL_MESA_platform_surfaceless: the platform with no native display. */
    private static final int EGL_PLATFORM_SURFACELESS_MESA = 0x31DD;

    private final long handle;
    private int width;
    private int height;
    private int guiScale;
    private int colourBuffer;

    public Window(long handle, int width, int height, int guiScale) {
        this.handle = handle;
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        createContext();
    }

    public long getWindow() { return handle; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    /**
     * An int here; Minecraft's window keeps the GUI scale as a double.
     */
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return (int) Math.ceil(width / (double) guiScale); }
    public int getGuiScaledHeight() { return (int) Math.ceil(height / (double) guiScale); }

    public void setSize(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        if (colourBuffer != 0) {
            GL30.glBindRenderbuffer(GL30.GL_RENDERBUFFER, colourBuffer);
            GL30.glRenderbufferStorage(GL30.GL_RENDERBUFFER, GL11.GL_RGBA8, width, height);
        }
    }

    private void createContext() {
        try {
            // The surfaceless display has no native display handle, which LWJGL's checked binding refuses: call it plainly.
            long getPlatformDisplay = EGL.getFunctionProvider().getFunctionAddress("eglGetPlatformDisplayEXT");
            if (getPlatformDisplay == 0) throw new IllegalStateException("no eglGetPlatformDisplayEXT");
            long display = JNI.callPPP(EGL_PLATFORM_SURFACELESS_MESA, 0L, 0L, getPlatformDisplay);
            int[] major = new int[1], minor = new int[1];
            if (display == 0 || !EGL10.eglInitialize(display, major, minor)) throw new IllegalStateException("no surfaceless EGL display");
            if (!EGL.createDisplayCapabilities(display, major[0], minor[0]).EGL_KHR_surfaceless_context)
                throw new IllegalStateException("no EGL_KHR_surfaceless_context");
            if (!EGL12.eglBindAPI(EGL14.EGL_OPENGL_API)) throw new IllegalStateException("no OpenGL API");
            PointerBuffer config = BufferUtils.createPointerBuffer(1);
            int[] count = new int[1];
            int[] wanted = {EGL12.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_BIT, EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT, EGL10.EGL_NONE};
            if (!EGL10.eglChooseConfig(display, wanted, config, count) || count[0] == 0) throw new IllegalStateException("no OpenGL config");
            long context = EGL10.eglCreateContext(display, config.get(0), EGL10.EGL_NO_CONTEXT, new int[] {EGL10.EGL_NONE});
            if (context == EGL10.EGL_NO_CONTEXT || !EGL10.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, context))
                throw new IllegalStateException("EGL error 0x" + Integer.toHexString(EGL10.eglGetError()));
            Configuration.OPENGL_EXPLICIT_INIT.set(true);
            if (GL.getFunctionProvider() == null) GL.create(EGL.getFunctionProvider());
            GL.createCapabilities();
            int frameBuffer = GL30.glGenFramebuffers();
            GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, frameBuffer);
            colourBuffer = GL30.glGenRenderbuffers();
            setSize(width, height, guiScale);
            GL30.glFramebufferRenderbuffer(GL30.GL_FRAMEBUFFER, GL30.GL_COLOR_ATTACHMENT0, GL30.GL_RENDERBUFFER, colourBuffer);
            LOGGER.info("OpenGL context: {} ({})", GL11.glGetString(GL11.GL_RENDERER), GL11.glGetString(GL11.GL_VERSION));
        } catch (RuntimeException | LinkageError e) {
            LOGGER.warn("No OpenGL context (headless EGL could not be had: {}); the game goes on without one", e.toString());
        }
    }
}
