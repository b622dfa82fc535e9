/*
 * Starts the MIDlet once and follows one run of its show through tests that must run in name
 * order, each picking up where the last left off. They poll the MIDlet's fields and the painted
 * screen, and they jump ahead by writing the frame counter fr. The last test calls paint itself
 * after the MIDlet has ended.
 */
package dungeon;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static dungeon.Phone.*;
import static org.junit.Assert.*;

/**
 * The show as it runs once on the phone, in order: title, sound, animation, ending.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ShowTest
{
	/** The colours of the placeholder pictures 0.png, 3.png and 4.png. */
	static final int TITLE = 0x203080, PICTURE3 = 0x806020, PICTURE4 = 0x602080, WHITE = 0xffffff;
	static Object m;
	static Object[] snd;
	/**
	 * Set when the class loads, before the emulator starts, so the elapsed times below count from
	 * launch.
	 */
	static long started = System.currentTimeMillis();

	@BeforeClass
	public static void start() throws Exception
	{
		m = Phone.start();
		snd = (Object[])get( m, "snd" );
	}

	static int number( String name ) throws Exception
	{
		return (Integer)get( m, name );
	}

	@Test
	public void a_theTitleFillsTheScreen() throws Exception
	{
		await( "the title", 1000, () -> pixel( screen(), 0, 0 ) == TITLE );
		assertEquals( TITLE, pixel( screen(), 175, 207 ) );
	}

	@Test
	public void b_theIntroPlaysOnceThenTheMusic() throws Exception
	{
		await( "the intro", 1000, () -> get( snd[0], "player" ) != null );
		assertNull( get( snd[1], "player" ) );
		await( "the music", 5000, () -> get( snd[1], "player" ) != null );
		assertNull( get( snd[0], "player" ) );
		// The music must not start until at least 3 s after launch.
		assertTrue( System.currentTimeMillis() - started >= 3000 );
	}

	@Test
	public void c_theFigureStandsOverTheBackgroundOfItsFrameRange() throws Exception
	{
		await( "the animation", 9000, () -> number( "scene" ) == 0 && number( "fr" ) > 0 );
		assertTrue( "the title is held 7 s", System.currentTimeMillis() - started >= 7000 );
		Image s = screen();
		assertEquals( "body", WHITE, pixel( s, 88, 116 ) );
		assertEquals( "floor of 0.bin", WHITE, pixel( s, 10, 164 ) );
		assertEquals( "ceiling of 0.bin", WHITE, pixel( s, 10, 24 ) );
		assertEquals( 0, pixel( s, 10, 100 ) );

		set( m, "fr", 300 );
		// Jumping fr to 300 must switch the background to 1.bin, where x 128, y 124 is white and
		// the ceiling point checked above is black.
		await( "1.bin", 1000, () -> pixel( screen(), 128, 124 ) == WHITE );
		assertEquals( 0, pixel( screen(), 10, 24 ) );
	}

	@Test
	public void d_aPictureInterruptsTheAnimation() throws Exception
	{
		// Picture 3 moves on to frame 1004, over 0.bin again; 1039 is stepped over to 2.bin.
		set( m, "fr", 999 );
		await( "picture 3", 1000, () -> number( "scene" ) == 2 && number( "pic" ) == 3 );
		assertEquals( PICTURE3, pixel( screen(), 88, 104 ) );
		// While picture 3 is shown, fr already stands at 1004, the frame the animation goes on
		// from.
		assertEquals( 1004, number( "fr" ) );
		await( "0.bin", 4000, () -> number( "scene" ) == 0 && pixel( screen(), 10, 24 ) == WHITE );
		set( m, "fr", 1036 );
		boolean[] seen = new boolean[1050];
		// Marks each fr value read while polling. Frame 1038 must be seen but 1039 not, and by
		// then bgn must be 2.
		await( "frame 1041", 1000, () -> { seen[number( "fr" )] = true; return seen[1041]; } );
		assertTrue( seen[1038] );
		assertFalse( seen[1039] );
		assertEquals( 2, number( "bgn" ) );
	}

	@Test
	public void e_theClosingPicturesScrollThenTheMidletEnds() throws Exception
	{
		assertNotNull( "the music loops", get( snd[1], "player" ) );
		set( m, "fr", 1290 );
		// A scroll step q of 0 means picture 4 covers the whole screen, checked at two opposite
		// corners.
		await( "picture 4 whole", 3000, () -> number( "pic" ) == 4 && number( "q" ) == 0 );
		assertEquals( PICTURE4, pixel( screen(), 0, 0 ) );
		assertEquals( PICTURE4, pixel( screen(), 175, 207 ) );
		await( "picture 5", 7000, () -> number( "pic" ) == 5 );
		await( "the end", 8000, () -> MIDletBridge.getCurrentMIDlet() != m );
		assertTrue( (Boolean)get( m, "over" ) );
		assertNull( get( snd[1], "player" ) );
	}

	/** After the end: paint itself, for a scene, frame and scroll step set here. */
	@Test
	public void f_paintInterpolatesOddFramesAndSplitsColumns() throws Exception
	{
		Object canv = get( m, "canv" );
		Method paint = canv.getClass().getMethod( "paint", Graphics.class );
		paint.setAccessible( true );
		Image s = Image.createImage( 176, 208 );

		byte[][] x = (byte[][])get( m, "x" ), y = (byte[][])get( m, "y" );
		// Frame 1 is odd, so paint must give X and Y the midpoint of frames 0 and 2: (10 + 20) / 2
		// = 15, and (-1 + -4) / 2 = -2, since integer division rounds toward zero.
		x[0][7] = 10; x[2][7] = 20; y[0][7] = -1; y[2][7] = -4;
		set( m, "scene", 0 );
		set( m, "fr", 1 );
		paint.invoke( canv, s.getGraphics() );
		assertEquals( 15, ((byte[])get( m, "X" ))[7] );
		assertEquals( -2, ((byte[])get( m, "Y" ))[7] );

		// Column 20 is 18 pixels up, column 21 17 pixels down.
		set( m, "scene", 1 );
		set( m, "pic", 4 );
		set( m, "q", 8 );
		paint.invoke( canv, s.getGraphics() );
		// Rows 2 and 205 show each column's shift: x 161 has the picture at the top and black at
		// the bottom, and x 169 the reverse.
		assertEquals( PICTURE4, pixel( s, 161, 2 ) );
		assertEquals( 0, pixel( s, 161, 205 ) );
		assertEquals( 0, pixel( s, 169, 2 ) );
		assertEquals( PICTURE4, pixel( s, 169, 205 ) );
	}
}
