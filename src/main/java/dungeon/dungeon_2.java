/*
 * Plays a timed stick-figure animation with sound, then ends the app. The constructor loads
 * pictures, two sounds and a 2000-frame table of twelve points per frame, then starts the canvas
 * thread. Its run loop advances the frame counter, shows still pictures at set frames and redraws
 * the line-art background when the frame range changes. paint draws by the current scene: 0 is
 * background plus figure, 1 is the column-scroll transition, 2 is a full still picture. Key
 * presses quit or change volume, and destroyApp sets over so the loop stops.
 */
package dungeon;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.sound.SoundListener;
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class dungeon_2 extends MIDlet implements SoundListener
{
	static final int SW = 176, SH = 208, OX = SW >> 1, OY = 104;
	/**
	 * Up and down key codes differ when the screen is 240 wide.
	 */
	static final int SOFT_RIGHT = -7, SOFT_LEFT = -6,
					KEY_UP = SW == 240 ? 1 : -1, KEY_DOWN = SW == 240 ? 6 : -2, KEY_LEFT = -3, KEY_RIGHT = -4,
					KEY_FIRE = -5;
	/**
	 * Per-frame point tables, indexed [frame][point]; X and Y point at the row being drawn, or at
	 * x2/y2 for an interpolated frame.
	 */
	byte[][] x, y;
	byte[] x2 = new byte[12], y2 = new byte[12];
	byte[] X, Y;
	Image[] img = new Image[6];
	boolean over;
	Display disp;
	GameCanvas canv;

	Image b;
	Graphics bg;
	int fr;
	Sound[] snd = new Sound[2];
	int bgn = -1, vol = 128;
	/**
	 * scene selects the paint mode; q is the scroll offset and pic the image index used by scenes
	 * 1 and 2.
	 */
	int scene = 2, q, pic;
	int key, voltimeout;

	public dungeon_2()
	{
		disp = Display.getDisplay( this );
		canv = new GameCanvas( this );
		Thread thread = new Thread( canv );
		try {
			for( int i = 0; i < img.length; i++ )  img[i] = Image.createImage( "/" + i + ".png" );
		} catch( Exception e ) {}

		// Off-screen buffer holding the current background, so it is redrawn only when the
		// background changes.
		b = Image.createImage( SW, SH );
		bg = b.getGraphics();
		bg.setColor( 0x000000 );
		bg.fillRect( 0, 0, SW, SH );

		try {
			for( int i = 0; i < snd.length; i++) {
				byte[] buf = loadFile( "/ukko" + i + ".wav" );
				snd[i] = new Sound( buf, Sound.FORMAT_WAV);
				snd[i].setGain( vol );
				snd[i].setSoundListener( this );
			}
		} catch ( Exception e ) {
			System.out.println( e );
		}

		x = new byte[2000][12];
		y = new byte[2000][12];
		byte[] xy = loadFile( "/data.bin" );
		// data.bin holds all 24000 x bytes first (12 per frame), then the 24000 y bytes.
		for( int i = 0; i < 2000; i++ ) System.arraycopy( xy, 12*i, x[i], 0, 12 );
		for( int i = 0; i < 2000; i++ ) System.arraycopy( xy, 24000+12*i, y[i], 0, 12 );

		disp.setCurrent( canv );
		thread.start();
	}

	protected void startApp()  { }
	protected void pauseApp()  { }

	protected void destroyApp( boolean unc )
	{
		try {
			for( int i = 0; i < snd.length; i++ )  snd[i].stop();
		} catch( Exception e ) {}
		// Ends the run loop, which also skips the closing scroll.
		over = true;
		notifyDestroyed();
	}

	public void soundStateChanged( Sound s, int event )
	{
		// Switches to the second sound once the first has stopped.
		if( s == snd[0] && event == Sound.SOUND_STOPPED )  snd[1].play( 0 );
	}

	byte[] loadFile( String name )
	{
		byte[] buf = null;
		try {
			if( name == null )  return null;
			InputStream in = Runtime.getRuntime().getClass().getResourceAsStream( name );
			if( in == null ) return null;
			// Finds the resource length by skipping up to 1000000 bytes, then reopens the stream
			// to read it into a buffer of exactly that size.
			int size = (int)in.skip( 1000000 );
			in.close();
			if( size < 1 ) return null;
			in = Runtime.getRuntime().getClass().getResourceAsStream( name );
			buf = new byte[size];
			int len, n = 0;
			do {
				len = in.read( buf, n, buf.length - n );
				n += len;
			} while( len != -1 && n < buf.length );
			in.close();
		} catch ( Exception e ) {
			System.out.println( "E loadfile: " + name  );
		}
		return buf;
	}

	void loadbg( int i )
	{
		byte[] buf = loadFile( "/" + i + ".bin" );
		// The first byte is the segment count; each segment has two endpoints, so count 3 gives
		// six x bytes followed by six y bytes.
		int nbl = buf[0]*2;
		byte[] bx = new byte[nbl], by = new byte[nbl];
		System.arraycopy( buf, 1, bx, 0, nbl );
		System.arraycopy( buf, 1 + nbl, by, 0, nbl );
		drawbg( bg, OX, OY, bx, by );
	}

	void drawbg( Graphics g, int ox, int oy, byte[] bx, byte[] by )
	{
		g.setColor( 0x000000 );
		g.fillRect( 0, 0, SW, SH );
		g.setColor( 0xffffff );
		// Each consecutive pair of entries is one line, offset from the screen centre.
		for( int i = 0; i < bx.length; i += 2) g.drawLine( ox + bx[i], oy + by[i], ox + bx[i+1], oy + by[i+1] );
	}

	void draw( Graphics g, int ox, int oy )
	{
		g.setColor( 0xffffff );
		// Point 0 is the joint shared by sword and arms, and point 7 is where both legs start.
		g.drawLine( ox + X[0], oy + Y[0], ox + X[1], oy + Y[1] );
		g.drawLine( ox + X[1], oy + Y[1], ox + X[2], oy + Y[2] );
		g.drawLine( ox + X[2], oy + Y[2], ox + X[0], oy + Y[0] ); //sword
		g.drawLine( ox + X[0], oy + Y[0], ox + X[3], oy + Y[3] );
		g.drawLine( ox + X[3], oy + Y[3], ox + X[4], oy + Y[4] ); //hand R
		g.drawLine( ox + X[0], oy + Y[0], ox + X[5], oy + Y[5] );
		g.drawLine( ox + X[5], oy + Y[5], ox + X[6], oy + Y[6] ); //hand L
		g.drawLine( ox + X[0], oy + Y[0], ox + X[7], oy + Y[7] );
		g.drawLine( ox + X[7], oy + Y[7], ox + X[8], oy + Y[8] );
		g.drawLine( ox + X[8], oy + Y[8], ox + X[9], oy + Y[9] ); //leg R
		g.drawLine( ox + X[7], oy + Y[7], ox + X[10], oy + Y[10] );
		g.drawLine( ox + X[10], oy + Y[10], ox + X[11], oy + Y[11] ); //leg L
	}

	void scroll( int p )
	{
		scene = 1;
		pic = p;
		// Steps q from 88 to -88 with a repaint each step, holding for five seconds at q == 0,
		// where every strip lines up.
		for( q = OX; q >= -OX; q-- ) {
			canv.srp( q == 0 ? 5000 : 0 );
		}
	}

	class GameCanvas extends FullCanvas implements Runnable
	{

		void srp( int ms )
		{
			// The sleep comes between the repaint request and serviceRepaints, so it sets how long
			// the previous frame stays on screen.
			repaint();
			try {
				Thread.sleep( ms );
			} catch( Exception e ) {}
			serviceRepaints();
		}

		public void run()
		{
			scene = 0;
			try {
				snd[0].play( 1 );
			} catch( Exception e ) {}
			while( fr < 1294 && !over ) {
				try {
					if( fr == 0 )  { pic = 0; scene = 2; srp( 7000 ); scene = 0; }
					// Moving fr past the picture frame keeps later frame numbers even where
					// needed, so odd-frame interpolation always has both neighbours.
					if( fr == 213 )  { pic = 1; fr++; scene = 2; srp( 3000 ); scene = 0; }
					if( fr == 777 ) { pic = 2; fr++; scene = 2; srp( 3000 ); scene = 0; }
					if( fr == 1001 ) { pic = 3; fr += 3; scene = 2; srp( 3000 ); scene = 0; }
					// Reloads the background only when the frame range changes its index; bgn
					// starts at -1, so the first pass always loads.
					if( fr <= 246 ) {
						if( bgn != 0 ) {
							bgn = 0; loadbg( bgn );
						}
					} else if( fr <= 1000 ) {
						if( bgn != 1 ) {
							bgn = 1; loadbg( bgn );
						}
					} else if( fr <= 1038 ) {
						if( bgn != 0 ) {
							bgn = 0; loadbg( bgn );
						}
					} else if( fr <= 2000 ) {
						if( bgn != 2 ) {
							bgn = 2; loadbg( bgn );
						}
					}
					srp( 50 );
					fr++;
					// These skips jump over frames 1002, 1003 and 1039.
					if( fr == 1002 ) fr += 2;
					if( fr == 1039 ) fr += 1;
				} catch ( Exception e ) {}
			}
			if( !over ) {
				srp( 1000 );
				scroll( 4 );
				scroll( 5 );
			}
			destroyApp( false );
		}

		public void keyPressed( int k )
		{
			synchronized ( this ) {
				key = k;
				switch( k ) {
				case SOFT_LEFT:
				case SOFT_RIGHT:
					destroyApp( false );
					break;
				case KEY_DOWN:
				case KEY_RIGHT:
					// Volume moves in steps of 16 and is clamped to 0..255 before being applied to
					// both sounds.
					vol += 16;
					if( vol > 255 ) vol = 255;
					for( int i = 0; i < snd.length; i++ )  snd[i].setGain( vol );
					voltimeout = 20;
					srp( 0 );
					break;
				case KEY_UP:
				case KEY_LEFT:
					vol -= 16;
					if( vol < 0 ) vol = 0;
					for( int i = 0; i < snd.length; i++ )  snd[i].setGain( vol );
					voltimeout = 20;
					srp( 0 );
					break;
				case KEY_FIRE:
				default:
				}
			}
		}

		public void keyReleased( int k )
		{
			key = 0;
		}

		GameCanvas( dungeon_2 m )
		{
		}

		public void paint( Graphics g )
		{
			switch( scene ) {
			case 0:
				g.drawImage( b, 0, 0, g.TOP | g.LEFT );
				X = x[fr];
				Y = y[fr];
				// odd frames are interpolated from their neighbours
				if( (fr&1) != 0 ) {
					for( int i = 0; i < 12; i++ ) {
						x2[i] = (byte)((x[fr+1][i] + x[fr-1][i])/2);
						y2[i] = (byte)((y[fr+1][i] + y[fr-1][i])/2);
					}
					X = x2; Y = y2;
				}
				draw( g, OX, OY );
				break;
			case 1:
				g.setColor( 0x000000 );
				g.fillRect( 0, 0, SW, SH );
				int clw = 8, clw2 = 256, i, n, t0;
				for( i = 0; i < SW/clw; i++ ) {
					n = i + 1;
					clw2 = 256/n;
					// t0 is about 50*q/n pixels; at q = 1 the first strip moves 50 pixels and the
					// second 25. Even strips move up and odd strips move down, so all strips come
					// together as q reaches 0.
					t0 = 50*((q<<8)*clw2>>8)>>8;
					g.setClip( clw*i, 0, clw, SH );
					g.drawImage( img[pic], 0, (i%2==0) ? OY - t0 : OY + t0, g.VCENTER | g.LEFT );
				}
				g.setClip( 0, 0, SW, SH );
				break;
			case 2:
				g.drawImage( img[pic], 0, 0, g.TOP | g.LEFT );
				break;
			}
		}
	}
}
