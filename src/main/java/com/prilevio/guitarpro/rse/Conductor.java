/*
 * Turns a Score into mixed 16-bit audio and keeps a playback cursor made of a playlist position
 * and an in-bar sounding tick. play hands the conductor to an AudioLayer, and callback fills each
 * buffer it is given in 256-frame chunks. For each chunk it converts the evaluated tempo into
 * ticks, fires note-on, note-off, bend, whammy and vibrato changes on per-track RSE instruments,
 * mixes them and a metronome into a shared static buffer, and advances the cursor, with custom
 * loops, countdown bars and looping through the score redirecting it at bar ends. Each cursor
 * state is queued with the sample time at which it was rendered, and is released once the reported
 * playback position passes it; that is when countdown and stop notifications reach the
 * PlayerActivity. setScore must run before seeking or playing, because it builds the playlist and
 * instruments that every later method indexes.
 */
package com.prilevio.guitarpro.rse;

import android.content.res.Resources;
import android.util.Log;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.player.PlayerActivity;
import com.prilevio.guitarpro.rse.instruments.RSEDrumKit;
import com.prilevio.guitarpro.rse.instruments.RSEGuitar;
import com.prilevio.guitarpro.rse.instruments.RSEInstrument;
import com.prilevio.guitarpro.rse.instruments.RSEPiano;
import com.prilevio.guitarpro.scorestructure.Bar;
import com.prilevio.guitarpro.scorestructure.Beat;
import com.prilevio.guitarpro.scorestructure.MasterBar;
import com.prilevio.guitarpro.scorestructure.MasterBar.TripletFeel;
import com.prilevio.guitarpro.scorestructure.Note;
import com.prilevio.guitarpro.scorestructure.RSEConstants;
import com.prilevio.guitarpro.scorestructure.Score;
import com.prilevio.guitarpro.scorestructure.Soundbank;
import com.prilevio.guitarpro.scorestructure.Track;
import com.prilevio.guitarpro.scorestructure.Voice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Only the delayed cursor queue is guarded by a lock, which is the list itself; callback, seeking
 * and play write the other cursor fields directly.
 */
public class Conductor {
	/**
	 * Snapshot of the cursor, stamped with the rendered-sample time at which it was taken, so the
	 * UI can show what is being heard rather than what has just been rendered. A snapshot may also
	 * carry a countdown or stop event, which is delivered when the snapshot is consumed.
	 */
	public class DelayedCursorPos {
		/**
		 * Value of currentTimeInTotalSamples when the snapshot was made. It is compared against
		 * the playback position reported through setRealPlaybackPosition.
		 */
		public long timestamp;
		public int barIndex = 0;
		public int beatIndex = 0;
		public int soundingTick = 0;
		public boolean countingDown = false;
		int playlistPosition = 0;
		boolean stopEvent = false;
		boolean countdownEvent = false;
		/**
		 * Set only for countdown events, to the number of beats in the countdown bar minus one.
		 */
		int maxIndex;
	}

	public interface TickAdvanceCallback {
		public void tickAdvanced();
	}

	private static Conductor currentlyPlayingConductor;
	/**
	 * Static, so every Conductor instance shares this buffer. Each chunk uses at most TICK_SIZE
	 * entries, and they are zeroed again after being copied out.
	 */
	private static final short wBuffer[] = new short[24576];

	private static List<Soundbank> soundbanks;

	/**
	 * Running count of frames rendered since the last resetDelayedInformations. It is the clock
	 * used for snapshot timestamps.
	 */
	private long currentTimeInTotalSamples = 0;
	/**
	 * Playback position reported from outside, in the same units as currentTimeInTotalSamples.
	 * Integer.MIN_VALUE after a reset means no queued snapshot is consumed until a real position
	 * arrives.
	 */
	private long currentPlaybackPosition;

	private Score score = null;

	/**
	 * When true, callback writes silence instead of advancing. It is set once playback reaches its
	 * stopping point and cleared by play and pause.
	 */
	private boolean skipCallback = false;
	private final List<DelayedCursorPos> delayedCursorPos = new ArrayList<DelayedCursorPos>();

	private List<Integer> playlist = null;

	private TickAdvanceCallback tickAdvanceCallback = null;

	/**
	 * Fractional tick left over from earlier chunks, so that truncating to whole ticks does not
	 * make tempo drift. For example, 2.7 ticks in one chunk advances 2 ticks and carries 0.7 into
	 * the next chunk.
	 */
	private float remainingError = 0;

	private int currentPlaylistPosition = 0;
	private int currentInBarPositionSoundingTick = 0;

	private float currentTempo = 0;
	/**
	 * Every created instrument, in track order. The three per-kind lists below hold the same
	 * objects in the order of tracks of that kind, and callback relies on that order when it
	 * counts tracks.
	 */
	private List<RSEInstrument> instruments = null;
	private List<RSEGuitar> guitars = null;
	private List<RSEDrumKit> drumkits = null;
	private List<RSEPiano> pianos = null;

	private float tempoRatio = 1.0f;

	/**
	 * Bar indices of the custom loop, -1 when unset. The setters keep loopBegin <= loopEnd, and a
	 * loop is active only when both are non-negative.
	 */
	private int loopBegin = -1;
	private int loopEnd = -1;
	/**
	 * Optional beats refining the loop: playback restarts at loopBeatBegin's sounding time and
	 * wraps once the end of loopBeatEnd is reached inside bar loopEnd.
	 */
	private Beat loopBeatBegin = null;
	private Beat loopBeatEnd = null;
	private boolean shouldCountdown = false;
	private boolean interLoopCountdown = false;

	private boolean countingDown = false;
	/**
	 * Tick at which to resume in the current bar once a countdown bar finishes.
	 */
	private int positionAfterCountdown = 0;
	private boolean loopThroughScore = false;
	private boolean hasMetronome = false;
	private boolean accentuateFirstBeat = false;
	private int metronomeBank = 0;
	private float metronomeVolume = 0.0f;
	private SamplePlayer metronomeSmpl1 = null;
	private SamplePlayer metronomeSmpl2 = null;
	private final SampleChannel metronomeChannel = new SampleChannel();

	/**
	 * Counts metronome clicks in editable mode so that the accent falls on every
	 * time-signature-numerator-th click. pause resets it to 0.
	 */
	private int accentuateCountValue = 0;

	private PlayerActivity player = null;
	private final AudioLayer audioLayer;
	private boolean playWhileEditing = false;

	/**
	 * Output of adjustNoteTimeForNoteBeginingAtAndEndingAt, which is read immediately after each
	 * call.
	 */
	private int adjustedStart = 0, adjustedStop = 0;
	/**
	 * Per-track scratch holding the previous, current and next bar of each staff: six slots cover
	 * three bars for two staves. The parallel array holds each bar's tick offset relative to the
	 * current bar.
	 */
	Bar[] barsToPlay = new Bar[6];
	int[] barsToPlayTickOffset = new int[6];

	public Conductor(int audioTrackMode) {
		audioLayer = new AudioLayer(audioTrackMode);
	}

	/* SAMPLES */
	private long getCurrentSampleTime() {
		return this.currentTimeInTotalSamples;
	}

	/**
	 * Locks the queue so that no consumer sees the cleared queue paired with the old clock.
	 * Setting the playback position to Integer.MIN_VALUE keeps fresh snapshots from being consumed
	 * before the audio side reports a position.
	 */
	private void resetDelayedInformations() {
		synchronized (this.delayedCursorPos) {
			this.delayedCursorPos.clear();
			this.currentTimeInTotalSamples = 0;
			this.currentPlaybackPosition = Integer.MIN_VALUE;
		}
	}

	public void setRealPlaybackPosition(long p) {
		this.currentPlaybackPosition = p;
	}

	private long getDelayedTimeInSample() {
		return this.currentPlaybackPosition;
	}

	public void setCurrentlyPlayingConductor(Conductor c) {
		Conductor.currentlyPlayingConductor = c;
	}

	/**
	 * Captures the present cursor without queuing it. barIndex is -1 when the playlist position is
	 * past either end, and playlist must already exist.
	 */
	private DelayedCursorPos newDelayedCursorPos() {
		final DelayedCursorPos dc = new DelayedCursorPos();
		dc.timestamp = this.getCurrentSampleTime();
		dc.playlistPosition = this.currentPlaylistPosition;
		dc.barIndex = (this.currentPlaylistPosition >= 0) && (this.currentPlaylistPosition < this.playlist.size()) ? this.playlist
				.get(this.currentPlaylistPosition).intValue() : -1;
		dc.soundingTick = this.currentInBarPositionSoundingTick;
		dc.countingDown = this.countingDown;
		dc.countdownEvent = false;
		dc.stopEvent = false;
		return dc;
	}

	/**
	 * Drops every snapshot whose timestamp is earlier than the reported playback position and
	 * fires its pending countdown or stop event on the player. With one snapshot or none it
	 * returns at once, so the latest state is kept as what the UI shows.
	 */
	private void updateDelayedCursorPos() {
		if (this.delayedCursorPos.size() <= 1) {
			return;
		}

		final long curTime = this.getDelayedTimeInSample();
		synchronized (this.delayedCursorPos) {
			// Example: with snapshots stamped 0, 256 and 512 and a reported position of 300, the
			// first two are removed and the one stamped 512 becomes the head.
			while ((this.delayedCursorPos.size() > 0) && (this.delayedCursorPos.get(0).timestamp < curTime)) {
				final DelayedCursorPos p = this.delayedCursorPos.get(0);
				this.delayedCursorPos.remove(0);

				if (this.player != null) {
					if (p.countdownEvent) {
						this.player.countdownNotification(p.beatIndex, p.maxIndex);
					}
					if (p.stopEvent) {
						this.player.stopAndRewindConductor_onMainThread(this);
					}
				}
			}
		}
	}

	/**
	 * Queued like any cursor snapshot, so the player is notified only when the audio reaches the
	 * point where the countdown beat was rendered.
	 */
	private void pushCountdownEvent(int beatIndex, int maxIndex) {
		final DelayedCursorPos dc = this.newDelayedCursorPos();
		dc.countdownEvent = true;
		dc.beatIndex = beatIndex;
		dc.maxIndex = maxIndex;
		synchronized (this.delayedCursorPos) {
			this.delayedCursorPos.add(dc);
		}
	}

	/**
	 * The stop is delivered through the queue, so stopAndRewindConductor_onMainThread is called
	 * only after the last audible samples have been played.
	 */
	private void pushStopEvent() {
		final DelayedCursorPos dc = this.newDelayedCursorPos();
		dc.stopEvent = true;
		synchronized (this.delayedCursorPos) {
			this.delayedCursorPos.add(dc);
		}
	}

	/**
	 * Appends a snapshot only when its timestamp differs from the last queued one. Several updates
	 * made at the same sample time therefore keep the first snapshot taken at that time.
	 */
	private void updateDelayedCursorPosAndAddCurrent() {
		synchronized (this.delayedCursorPos) {
			this.updateDelayedCursorPos();
			boolean add = this.delayedCursorPos.size() == 0
					|| this.delayedCursorPos.get(this.delayedCursorPos.size() - 1).timestamp != this
							.getCurrentSampleTime();
			if (add) {
				final DelayedCursorPos dc = this.newDelayedCursorPos();
				this.delayedCursorPos.add(dc);
			}
		}
	}

	/**
	 * Used after every cursor change; the callback is notified even when no new snapshot was
	 * queued.
	 */
	private void updateDelayedCursorPosAndCallCallback() {
		this.updateDelayedCursorPosAndAddCurrent();

		if (this.tickAdvanceCallback != null) {
			this.tickAdvanceCallback.tickAdvanced();
		}
	}

	public int getCurrentInBarPositionSoundingTick() {
		return this.currentInBarPositionSoundingTick;
	}

	/**
	 * Returns -1 for an empty playlist or a position past its end, which callback reaches after
	 * the last bar.
	 */
	public int getCurrentBarIndex() {
		if ((this.playlist.size() == 0) || (this.currentPlaylistPosition >= this.playlist.size())) {
			return -1;
		}
		return this.playlist.get(this.currentPlaylistPosition);
	}

	/**
	 * Returns the oldest snapshot still ahead of or at the playback position, which is the live
	 * queued object. When the queue is empty, it returns a fresh snapshot of the current cursor.
	 */
	public DelayedCursorPos getDelayedCursorPos() {
		synchronized (this.delayedCursorPos) {
			this.updateDelayedCursorPos();
			if (this.delayedCursorPos.size() != 0) {
				return this.delayedCursorPos.get(0);
			} else {
				return this.newDelayedCursorPos();
			}
		}
	}

	public int getDelayedInBarPositionSoundingTick() {
		return this.getDelayedCursorPos().soundingTick;
	}

	public int getDelayedBarIndex() {
		if (this.playlist.size() == 0) {
			return -1;
		}

		final DelayedCursorPos p = this.getDelayedCursorPos();
		return ((p.playlistPosition >= 0) && (p.playlistPosition < this.playlist.size())) ? this.playlist.get(p.playlistPosition)
				.intValue()
				: -1;
	}

	/**
	 * Looks at the playlist entry after the current position, or returns -1 when already at the
	 * last entry.
	 */
	public int nextBarInPlaylist() {
		return this.currentPlaylistPosition < this.playlist.size() - 1 ? this.playlist.get(this.currentPlaylistPosition + 1)
				: -1;
	}

	public int nextDelayedBarInPlaylist() {
		final DelayedCursorPos p = this.getDelayedCursorPos();
		return p.playlistPosition < this.playlist.size() - 1 ? this.playlist.get(p.playlistPosition + 1)
				.intValue() : -1;
	}

	public float getCurrentTempo() {
		return this.currentTempo;
	}

	/* PLAYER */
	public void setPlayer(PlayerActivity p) {
		this.player = p;
		if (this.player != null) {
			final GlobalSettings gs = GlobalSettings.getInstance(p);
			this.metronomeVolume = gs.readFloat(GlobalSettings.PLAYER_SET_METRONOMEVOLUME, 0.5f);
			this.hasMetronome = gs.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME, false);
			this.accentuateFirstBeat = gs.readBool(GlobalSettings.PLAYER_ENABLE_METRONOME_FIRST_BEAT_ACCENTUATED, false);
			this.shouldCountdown = gs.readBool(GlobalSettings.PLAYER_ENABLE_COUNTDOWN, false);
			this.interLoopCountdown = gs.readBool(GlobalSettings.PLAYER_ENABLE_INTERLOOPCOUNTDOWN, false);
			this.setMetronomeBank(gs.readInt(GlobalSettings.PLAYER_SET_METRONOMEBANKID, 0));
		}

	}

	public void setTickAdvanceCallback(TickAdvanceCallback cb) {
		this.tickAdvanceCallback = cb;
	}

	/* SCORE */
	public Score getScore() {
		return this.score;
	}

	/**
	 * Pauses before swapping scores so that callback never runs against a half-built state. The
	 * playlist is computed before the cursor update because newDelayedCursorPos reads it, and the
	 * 120 tempo is only a placeholder until callback evaluates the score's tempo.
	 */
	public void setScore(Score s) {
		this.pause();
		this.score = s;
		this.computePlaylist();
		this.buildInstruments();
		this.remainingError = 0;
		this.currentTempo = 120.0f;
		this.currentPlaylistPosition = 0;
		this.currentInBarPositionSoundingTick = this.score.firstTickOffsetOfScore();

		this.updateDelayedCursorPosAndCallCallback();

		this.loopBegin = -1;
		this.loopEnd = -1;
	}

	/* INSTRUMENTS */
	public void buildInstruments() {
		this.instruments = new ArrayList<RSEInstrument>();
		this.guitars = new ArrayList<RSEGuitar>();
		this.drumkits = new ArrayList<RSEDrumKit>();
		this.pianos = new ArrayList<RSEPiano>();
		RSEInstrument inst;

		for (final Track t : this.score.getTracks()) {
			inst = null;
			if (t.isPitched()) {
				inst = new RSEPiano();
				this.pianos.add((RSEPiano) inst);
			} else if (t.isStringed()) {
				final List<Integer> tuning = t.getTuning();
				// The guitar is sized by the number of tuning entries, which is its string count.
				inst = new RSEGuitar(tuning.size());
				this.guitars.add((RSEGuitar) inst);
			} else if (t.isDrumkit()) {
				inst = new RSEDrumKit();
				this.drumkits.add((RSEDrumKit) inst);
			}
			if (inst != null) {
				inst.setAssociatedTrack(t);
				inst.setAssociatedConductor(this);
				this.instruments.add(inst);
			}
		}

		for (final RSEInstrument i : this.instruments) {
			i.loadSamples();
		}
	}

	/* PLAYLIST */
	public void computePlaylist() {
		this.playlist = PlaylistBuilder.buildPlaylistForScore(this.score);
	}

	public float getTempoRatio() {
		return this.tempoRatio;
	}

	public void setTempoRatio(float f) {
		this.tempoRatio = f;
	}

	public void setLoopThroughScore(boolean lts) {
		this.loopThroughScore = lts;
	}

	public int getLoopBegin() {
		return this.loopBegin;
	}

	/**
	 * Ignores out-of-range bars and pulls loopEnd up so that begin <= end. For example, with
	 * loopEnd -1, setLoopBegin(3) also sets loopEnd to 3.
	 */
	public void setLoopBegin(int begin) {
		if ((begin < 0) || (begin >= this.score.barCount())) {
			return;
		}
		this.loopBegin = begin;
		if ((this.loopEnd == -1) || (this.loopEnd < begin)) {
			this.loopEnd = begin;
		}
	}

	public int getLoopEnd() {
		return this.loopEnd;
	}

	/**
	 * Mirror of setLoopBegin: for example, setLoopEnd(1) while loopBegin is 3 moves loopBegin down
	 * to 1.
	 */
	public void setLoopEnd(int end) {
		if ((end < 0) || (end >= this.score.barCount())) {
			return;
		}
		this.loopEnd = end;
		if ((this.loopBegin == -1) || (end < this.loopBegin)) {
			this.loopBegin = end;
		}
	}

	public Beat getLoopBeatBegin() {
		return this.loopBeatBegin;
	}

	public Beat getLoopBeatEnd() {
		return this.loopBeatEnd;
	}

	public void setLoopBeatBegin(Beat beat) {
		this.loopBeatBegin = beat;
	}

	public void setLoopBeatEnd(Beat beat) {
		this.loopBeatEnd = beat;
	}

	public boolean isShouldCountdown() {
		return this.shouldCountdown;
	}

	public void setShouldCountdown(boolean shouldCountdown) {
		this.shouldCountdown = shouldCountdown;
	}

	public boolean isInterLoopCountdown() {
		return this.interLoopCountdown;
	}

	public void setInterLoopCountdown(boolean interLoopCountdown) {
		this.interLoopCountdown = interLoopCountdown;
	}

	/* METRONOME */
	public boolean isHasMetronome() {
		return hasMetronome;
	}

	public void setHasMetronome(boolean hasMetronome) {
		this.hasMetronome = hasMetronome;
	}

	public boolean isAccentuateFirstBeat() {
		return accentuateFirstBeat;
	}

	public void setAccentuateFirstBeat(boolean accentuateFirstBeat) {
		this.accentuateFirstBeat = accentuateFirstBeat;
	}

	public int getMetronomeBank() {
		return metronomeBank;
	}

	/**
	 * Ids 0 to 4 select a named sample pair, and any other id falls through to the default pair.
	 * The first resource of each pair becomes the accented click.
	 */
	public void setMetronomeBank(int metronomeBank) {
		this.metronomeBank = metronomeBank;
		switch (metronomeBank) {
		case 0:
			setMetronomeSamples(R.raw.metronome1, R.raw.metronome2);
			break;
		case 1:
			setMetronomeSamples(R.raw.metronome_bongo_strong, R.raw.metronome_bongo_soft);
			break;
		case 2:
			setMetronomeSamples(R.raw.metronome_claves_strong, R.raw.metronome_claves_soft);
			break;
		case 3:
			setMetronomeSamples(R.raw.metronome_cowbell_strong, R.raw.metronome_cowbell_soft);
			break;
		case 4:
			setMetronomeSamples(R.raw.metronome_hihat_strong, R.raw.metronome_hihat_soft);
			break;
		default:
			setMetronomeSamples(R.raw.metronome_snare_strong, R.raw.metronome_snare_soft);
			break;
		}
	}

	/**
	 * Without a player, both SamplePlayers are still replaced but are left without a loaded
	 * sample. The resource string is passed as the sample's name alongside the raw stream.
	 */
	public void setMetronomeSamples(int resources1, int resources2) {
		final SamplePlayer metronomeSmpl1 = new SamplePlayer();
		final SamplePlayer metronomeSmpl2 = new SamplePlayer();
		if (player != null) {
			metronomeSmpl1.loadSample(
					player.getString(resources1),
					player.getResources().openRawResource(resources1));
			metronomeSmpl2.loadSample(
					player.getString(resources2),
					player.getResources().openRawResource(resources2));
		}
		this.metronomeSmpl1 = metronomeSmpl1;
		this.metronomeSmpl2 = metronomeSmpl2;
	}

	public float getMetronomeVolume() {
		return metronomeVolume;
	}

	public void setMetronomeVolume(float metronomeVolume) {
		this.metronomeVolume = metronomeVolume;
	}

	public boolean isCountingDown() {
		return countingDown;
	}

	public boolean isDelayedCountingDown() {
		return this.getDelayedCursorPos().countingDown;
	}

	public static Conductor currentlyPlayingConductor() {
		return Conductor.currentlyPlayingConductor;
	}

	/**
	 * currentlyPlayingConductor is set by play and cleared by pause, so this affects only a
	 * conductor that was started through play.
	 */
	public static void pauseCurrentlyPlayingConductor() {
		if (Conductor.currentlyPlayingConductor == null) {
			return;
		}
		Conductor.currentlyPlayingConductor.pause();
	}

	/* SOUNDBANK */
	public static void loadSoundbanksDefinitions(Resources r) {
		Conductor.soundbanks = Soundbank.readBanksFromXML(r.openRawResource(R.raw.soundbank_desc));
	}

	public static void loadSoundbanksDefinitionsFromPath(InputStream soundbankDesc) {
		Conductor.soundbanks = Soundbank.readBanksFromXML(soundbankDesc);
	}

	public static int soundBankCount() {
		return (Conductor.soundbanks == null) ? 0 : Conductor.soundbanks.size();
	}

	/**
	 * @return The actual soundbank or null
	 */
	public static Soundbank soundBankById(int idx) {
		if (Conductor.soundbanks == null || idx < 0 || idx >= Conductor.soundbanks.size()) {
			Log.e("Conductor", "bad soundbank id " + idx);
			return null;
		}
		return Conductor.soundbanks.get(idx);
	}

	/**
	 * @return The actual soundbank or null
	 */
	public static Soundbank soundBankByName(String name) {
		if (Conductor.soundbanks != null) {
			for (final Soundbank s : Conductor.soundbanks) {
				if (s.getName().equalsIgnoreCase(name)) {
					return s;
				}
			}
			Log.e("Conductor", "bad soundbank name " + name);
		}
		return null;
	}

	/**
	 * Finds the most suitable soundbank
	 * @return The actual soundbank or null
	 */
	public static Soundbank soundBankByMIDIValue(int v) {
		if (Conductor.soundbanks != null) {
			int instr = 0;
			// Maps each MIDI program to the MIDI instrument of a soundbank
			final byte mapping[] = new byte[] {
					0, 0, 0, 0, 4, 4, 6, 7,
					8, 9, 10, 11,
					12, 13, 14, 15,
					16, 16, 16, 16,
					16, 21, 22, 23,
					24, 25, 26, 27,
					27, 29, 30, 30,
					32, 33, 34, 35,
					36, 36, 38, 38,
					40, 41, 42, 43,
					44, 45, 46, 47,
					48, 48, 48, 48,
					52, 52, 52, 55,
					56, 57, 58, 59,
					60, 61, 62, 62,
					64, 65, 66, 67,
					68, 69, 70, 71,
					72, 73, 74, 75,
					75, 75, 78, 79,
					80, 80, 80, 80,
					80, 80, 80, 80,
					88, 88, 88, 88,
					88, 88, 88, 88,
					0, 0, 0, 0,
					0, 0, 0, 0,
					104, 105, 107, 107,
					108, 109, 110, 111,
					112, 113, 114, 115,
					116, 117, 118, 119,
					25, 0, 0, 0,
					0, 0, 0, 0 };

			if (0 <= v && v <= 127) {
				instr = mapping[v];
				for (final Soundbank s : Conductor.soundbanks) {
					if (!s.isDrumkit() && s.getMidiInstr() == instr) {
						return s;
					}
				}
			}
		}
		return null;
	}

	/* METHODS */
	public void seekToBar(int b) {
		/* Find the lowest starting tick of a beat of the bar in a staff in all tracks */
		int _soundTick = 0;
		for (final Track t : this.score.getTracks()) {
			for (int j = 0; j < t.getStaffCount(); j++) {
				final Bar bar = t.getBarAtIndexAndStaffIndex(b, j);
				for (int i = 0; i < 4; i++) {
					final Voice v = bar.getVoiceAtIndex(i);
					if ((v != null) && (v.beatCount() != 0)) {
						final Beat beat = v.firstBeat();
						if (beat.getSoundingTime() < _soundTick) {
							_soundTick = beat.getSoundingTime();
						}
					}
				}
			}
		}

		this.seekToBarTick(b, _soundTick);
	}

	/**
	 * Silences instruments first so no note keeps ringing from the old position. The tick is
	 * clamped to the bar length, but positionAfterCountdown keeps the unclamped t.
	 */
	public void seekToBarTick(int b, int t) {
		this.shutUp();
		// The bar may not be in the playlist, for example when it is skipped by repeats; the
		// nearest following bar that is present is used instead.
		this.currentPlaylistPosition = this.findBestPlaylistPositionForBar(b);
		final int realBarIndex = this.playlist.get(this.currentPlaylistPosition);
		final MasterBar realBar = this.score.getMasterBarByIndex(realBarIndex);
		this.currentInBarPositionSoundingTick = t > realBar.lengthInTicks() ? realBar.lengthInTicks() : t;
		this.updateDelayedCursorPosAndCallCallback();

		this.positionAfterCountdown = t;
	}

	/**
	 * Does nothing while already playing. Otherwise it resets the delayed clock, so snapshots
	 * queued afterwards start at sample time 0.
	 */
	public void play() {
		if (this.audioLayer.isPlaying()) {
			return;
		}
		resetDelayedInformations();

		// An active loop overrides the current cursor: playback starts at the loop's first bar
		// and, if set, at loopBeatBegin's tick.
		if (this.hasCustomLoop()) {
			this.currentPlaylistPosition = this.findBestPlaylistPositionForBar(this.loopBegin);
			this.currentInBarPositionSoundingTick = this.loopBeatBegin != null ? this.loopBeatBegin.getSoundingTime() : 0;
			this.updateDelayedCursorPosAndCallCallback();

			if (this.tickAdvanceCallback != null) {
				this.tickAdvanceCallback.tickAdvanced();
			}

			this.positionAfterCountdown = this.loopBeatBegin != null ? this.loopBeatBegin.getSoundingTime() : 0;
		}

		// The countdown renders one bar from tick 0 before the real position, which is stored in
		// positionAfterCountdown. It is skipped while playing during editing.
		if (this.shouldCountdown && !playWhileEditing) {
			this.countingDown = true;
			this.currentInBarPositionSoundingTick = 0;
			this.updateDelayedCursorPosAndCallCallback();

			if (this.tickAdvanceCallback != null) {
				this.tickAdvanceCallback.tickAdvanced();
			}
		}

		this.skipCallback = false;
		this.audioLayer.play(this);

		Conductor.currentlyPlayingConductor = this;
	}

	/**
	 * Resets the accent counter even when not playing, so the next start accents its first click.
	 */
	public void pause() {
		this.accentuateCountValue = 0;
		if (!this.audioLayer.isPlaying()) {
			return;
		}
		this.countingDown = false;
		this.audioLayer.stop();
		this.skipCallback = false;
		Conductor.currentlyPlayingConductor = null;
	}

	public void pauseAndRewind(){
		this.pause();
		this.seekToBar(0);
	}

	/**
	 * Requires buildInstruments to have run, since instruments is null before a score is set.
	 */
	public void shutUp() {
		for (final RSEInstrument i : this.instruments) {
			i.shutUp();
		}
	}

	public void clearLoop() {
		this.loopBegin = -1;
		this.loopEnd = -1;
		this.loopBeatBegin = null;
		this.loopBeatEnd = null;
	}

	/**
	 * Linear scan of the playlist.
	 */
	public boolean barIsInPlaylist(int nb) {
		for (final int n : this.playlist) {
			if (n == nb) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Moves a tick to apply swing. Within each period of realTicks[idx] ticks, the first half is
	 * stretched by the ratio and the second half is compressed so the period still ends on time.
	 * Example for TRIPLET_8TH, with a period of 480, a half of 240 and a ratio of 1.33: tick 240
	 * becomes 319, tick 360 becomes 319.2 + 0.67 × 120, which is 399, and tick 480 stays 480.
	 */
	private static int translateTickOfLengthAccordingToTriplet(int tick, int len, TripletFeel t) {
		if (t == TripletFeel.NO_TRIPLET_FEEL) {
			return tick;
		}

		final int realTicks[] = {
				0,
				480,
				240,
				480,
				240,
				480,
				240,
		};
		final float ratios[] = {
				0.0f,
				1.33f,
				1.33f,
				1.5f,
				1.5f,
				0.66f,
				0.66f
		};

		int idx = 0;
		switch (t) {
		case NO_TRIPLET_FEEL:
			idx = 0;
			break;
		case TRIPLET_8TH:
			idx = 1;
			break;
		case TRIPLET_16TH:
			idx = 2;
			break;
		case DOTTED_8TH:
			idx = 3;
			break;
		case DOTTED_16TH:
			idx = 4;
			break;
		case SCOTTISH_8TH:
			idx = 5;
			break;
		case SCOTTISH_16TH:
			idx = 6;
			break;
		}

		int rTick = realTicks[idx];
		final int halfTick = rTick / 2;

		// Beats whose length is not a multiple of half the period keep their tick unchanged; with
		// a period of 480, for example, only lengths that are multiples of 240 are swung.
		if ((len % halfTick) != 0) {
			return tick;
		}

		final int multiBeat = tick / rTick;
		final int toApply = tick % rTick;
		final float interpolation;
		if (toApply < halfTick) {
			interpolation = toApply * ratios[idx];
		} else {
			interpolation = ratios[idx] * halfTick + (2.0f - ratios[idx]) * (toApply - halfTick);
		}

		return multiBeat * rTick + (int) interpolation;
	}

	/**
	 * Estimates how long `ticks` ticks last. It steps in increments of sampleCount/16
	 * milliseconds, using the same tick formula as callback, and counts steps until the ticks are
	 * used up; the result is in seconds. The tempo is looked up at the same tickOffset on every
	 * pass, so it stays constant for the whole estimate.
	 */
	private float computeSecondsByIntegratingTicksFromTickInBarAndSampleCount(int ticks, int tickOffset,
			int currentPlaylistPosition, int sampleCount) {
		float seconds = 0;
		float d1 = 0.0f;
		while (ticks > 0) {
			final float currentTempo = this.score.evaluateTempoInBarTickPosition(currentPlaylistPosition, tickOffset)
					* this.tempoRatio;
			final float slength = (sampleCount / 16.0f);
			d1 += (currentTempo / 60000.0f) * slength * RSEConstants.QUARTER_TICK;
			final int ticksToAdvance = (int) d1;
			seconds += slength;

			ticks -= ticksToAdvance;
			d1 -= ticksToAdvance;
		}

		return seconds / 1000.0f;
	}

	/**
	 * Walks forward from b to the first bar index that appears in the playlist, then returns that
	 * bar's first playlist position. It returns 0 if no later bar is present.
	 */
	private int findBestPlaylistPositionForBar(int b) {
		int barToReachIndex = b;

		while (!this.barIsInPlaylist(barToReachIndex) && (barToReachIndex < this.score.barCount())) {
			barToReachIndex++;
		}

		if (barToReachIndex >= this.score.barCount()) {
			return 0;
		}

		final int getback = this.playlist.size();
		for (int i = 0; i < getback; i++) {
			if (barToReachIndex == this.playlist.get(i)) {
				return i;
			}
		}

		return 0;
	}

	/**
	 * On stringed tracks with a brush, each note is delayed in proportion to its string. For
	 * example, with 6 strings and a brush of 120 ticks, a down brush delays string 0 by 0 and
	 * string 5 by 120 × 5 / 5 = 120, and an up brush reverses the order. Other notes keep start
	 * and stop unchanged.
	 */
	private void adjustNoteTimeForNoteBeginingAtAndEndingAt(Track t, Note n, int start, int stop) {
		if (t.isStringed()) {
			final Beat b = n.getParentBeat();
			if (b.isBrush()) {
				int offset = 0;
				final int stringCount = t.stringCount();
				if (b.isBrushIsUp()) {
					offset = (b.getBrushDurationInTicks() * ((stringCount - 1) - n.getString())) / (stringCount - 1);
				} else {
					offset = (b.getBrushDurationInTicks() * n.getString()) / (stringCount - 1);
				}

				start += offset;
				stop += offset;
			}
		}

		this.adjustedStart = start;
		this.adjustedStop = stop;
	}

	private static final int TICK_SIZE = 256;

	/**
	 * Fills buff with the next stretch of rendered audio at the given output volume. The buffer is
	 * processed in TICK_SIZE-frame chunks; each chunk may be split into several slices wherever a
	 * bar ends inside it, so that instruments and the metronome see one bar at a time.
	 */
	public void callback(short[] buff, float volume) {

		// After a stop point is reached, every later call outputs silence until playback is
		// actually stopped.
		if (this.skipCallback) {
			final int n = buff.length;
			for (int i = 0; i < n; i++) {
				buff[i] = 0;
			}
			return;
		}

		final int numberFrames = buff.length;
		int totalFramesWritten = 0;
		for (int globalOffset = 0; globalOffset < numberFrames; globalOffset += Conductor.TICK_SIZE) {
			final int frameCount = Math.min(Conductor.TICK_SIZE, numberFrames - globalOffset);
			if (frameCount <= 0) {
				break;
			}

			if (this.skipCallback) {
				for (int ii = globalOffset; ii < (globalOffset + frameCount); ii++) {
					buff[ii] = 0;
				}
			} else {

				int currentBarIndex = this.playlist.get(this.currentPlaylistPosition).intValue();
				final MasterBar currentBar = this.score.getMasterBarByIndex(currentBarIndex);

				int beatCount;
				// During a countdown in editable mode the countdown bar is one full bar of the
				// time signature. For example, 3/4 gives 1920 / 4 × 3 = 1440 ticks.
				if (this.score.isEditableMode() && this.countingDown) {
					beatCount = 1920 / currentBar.getSigDenominator() * currentBar.getSigNumerator();
				} else {
					beatCount = currentBar.lengthInTicks();
				}
				TripletFeel currentTripletFeel = currentBar.getTripletFeel();

				// Tempo is evaluated at the cursor and scaled by tempoRatio, then clamped to
				// between 2 and 1000, which bounds the number of ticks one chunk can cover.
				this.currentTempo = this.score.evaluateTempoInBarTickPosition(currentBarIndex,
						this.currentInBarPositionSoundingTick)
						* this.tempoRatio;
				if (this.currentTempo < 2.0f)
				{
					this.currentTempo = 2.0f;
				}

				if (this.currentTempo > 1000.0f)
				{
					this.currentTempo = 1000.0f;
				}

				// The code treats frameCount/16 as milliseconds. At 120 bpm, a 256-frame chunk is
				// 16 ms, which is 120 / 60000 × 16 = 0.032 quarter notes' worth of ticks.
				final float rlength = frameCount / 16.0f;
				final float curcurrentTempo = this.currentTempo;
				// Compute in how many ticks does the frame count represent
				this.remainingError += (curcurrentTempo / 60000.0f) * rlength * RSEConstants.QUARTER_TICK;
				final int ticksToAdvance = (int) this.remainingError;
				this.remainingError -= ticksToAdvance;

				for (int i = 0; i < frameCount; i++) {
					Conductor.wBuffer[i] = 0;
				}
				int framesLeft = frameCount;
				int ticksLeft = ticksToAdvance;
				// Each pass covers the ticks up to the end of the bar or the chunk's remaining
				// ticks, whichever is smaller. When the chunk covers less than one whole tick,
				// this loop does not run.
				while (ticksLeft != 0) {
					int ticksToReachEndOfBar = beatCount - this.currentInBarPositionSoundingTick;
					if (ticksLeft < ticksToReachEndOfBar) {
						ticksToReachEndOfBar = ticksLeft;
					}
					// Frames are split in proportion to ticks, and the final slice takes all
					// remaining frames so rounding loses none. For example, with 10 ticks over 256
					// frames and a bar ending after 4 ticks, the first slice gets 256 × 4 / 10 =
					// 102 frames and the second gets 154.
					int frameCountCurrent = (frameCount * ticksToReachEndOfBar) / (ticksToAdvance);
					if ((ticksToReachEndOfBar == ticksLeft) || (frameCountCurrent > framesLeft)) {
						frameCountCurrent = framesLeft;
					}

					final int tickStartCurrent = this.currentInBarPositionSoundingTick;
					// The slice's tick range is inclusive: it ends one tick before the next slice
					// starts.
					final int tickStopCurrent = this.currentInBarPositionSoundingTick + ticksToReachEndOfBar - 1;
					int pianoTrack = -1;
					int guitarTrack = -1;
					int drumkitTrack = -1;

					// During a countdown no instrument is triggered or rendered; only the
					// metronome below plays.
					if (!this.countingDown) {
						for (final Track t : this.score.getTracks()) {

							// The per-kind counters advance before the audibility check, so they
							// stay aligned with the per-kind lists built in buildInstruments.
							if (t.isPitched()) {
								pianoTrack++;
							} else if (t.isStringed()) {
								guitarTrack++;
							} else if (t.isDrumkit()) {
								drumkitTrack++;
							}

							if (!t.audible()) {
								if (t.isPitched()) {
									this.pianos.get(pianoTrack).shutUp();
								} else if (t.isStringed()) {
									this.guitars.get(guitarTrack).shutUp();
								} else if (t.isDrumkit()) {
									this.drumkits.get(drumkitTrack).shutUp();
								}
								continue;
							}

							// The previous and next bars are included with negative and bar-length
							// offsets, so notes whose off-time or brush offset crosses the bar
							// line are still handled.
							int barsCount = 0;
							for (int staffIndex = 0; staffIndex < t.getStaffCount(); staffIndex++) {
								if (this.currentPlaylistPosition > 0) {
									final int useBarIndex = this.playlist.get(this.currentPlaylistPosition - 1);
									this.barsToPlay[barsCount] = t.getBarAtIndexAndStaffIndex(useBarIndex, staffIndex);
									this.barsToPlayTickOffset[barsCount] = -this.barsToPlay[barsCount].masterBar()
											.lengthInTicks();

									barsCount++;
								}

								this.barsToPlay[barsCount] = t.getBarAtIndexAndStaffIndex(currentBarIndex, staffIndex);
								this.barsToPlayTickOffset[barsCount] = 0;
								barsCount++;

								if (this.currentPlaylistPosition < (this.playlist.size() - 1)) {
									final int useBarIndex = this.playlist.get(this.currentPlaylistPosition + 1);
									this.barsToPlay[barsCount] = t.getBarAtIndexAndStaffIndex(useBarIndex, staffIndex);
									this.barsToPlayTickOffset[barsCount] = beatCount;
									barsCount++;
								}
							}

							final int barsToPlayMax = Math.min(barsCount, this.barsToPlay.length);
							for (int m = 0; m < barsToPlayMax; m++) {
								// Uses the bar returned by referedSimileBar and skips the slot
								// when it is null.
								final Bar b = this.barsToPlay[m].referedSimileBar();
								if (b == null) {
									continue;
								}

								for (int i = 0; i < 4; i++) {
									final Voice v = b.getVoiceAtIndex(i);
									if (v == null) {
										continue;
									}
									for (final Beat b2 : v.getBeats()) {
										final int bon = b2.getSoundingTime();

										final int bSoundingDuration = b2.getSoundingDuration();
										// Onset and offset are shifted by the current bar's
										// triplet feel, with the offset judged by the following
										// beat's length. The last beat of a voice keeps its
										// unshifted end.
										final int bListOn = Conductor.translateTickOfLengthAccordingToTriplet(bon,
												bSoundingDuration, currentTripletFeel);
										int bListOff = 0;
										if (b2.getNextSibiling() != null) {

											bListOff = Conductor.translateTickOfLengthAccordingToTriplet(bon
													+ bSoundingDuration, b2.getNextSibiling().getSoundingDuration(),
													currentTripletFeel);
										} else {
											bListOff = b2.getSoundingTime() + b2.getSoundingDuration();
										}

										final int bonTicks = bListOn + this.barsToPlayTickOffset[m];
										final int offTicks = bListOff + this.barsToPlayTickOffset[m];

										// Beats that are empty or ended more than a quarter note
										// before the cursor are skipped. The break assumes a
										// voice's beats come in ascending time, so every later
										// beat also starts beyond the slice plus a quarter.
										if ((offTicks <= bonTicks)
												|| (offTicks < (this.currentInBarPositionSoundingTick - RSEConstants.QUARTER_TICK))) {
											continue;
										}
										if (bonTicks > (tickStopCurrent + RSEConstants.QUARTER_TICK)) {
											break;
										}

										// A rest on a stringed track silences the strings played
										// by the previous beat of the same voice when the rest
										// starts inside this slice.
										if (b2.isRest()) {
											if (t.isStringed() && (bonTicks >= tickStartCurrent)
													&& (bonTicks <= tickStopCurrent)) {
												final Beat b1 = b2.previousInterBarBeatForVoice(i);
												if (b1 != null) {
													final RSEGuitar guitar = this.guitars.get(guitarTrack);
													for (final Note n1 : b1.getNotes()) {
														guitar.noteOff(n1.getString());
													}
												}
											}
										} else {
											for (final Note n3 : b2.getNotes()) {
												// Note-offs apply only to notes that do not continue
												// into a tie and are not let ring, either
												// individually or by the track's auto let ring. Here
												// actualOn holds the adjusted stop tick, so the
												// release fires in the slice where the note ends.
												if (!n3.isTieOrigin() && (!t.isAutoLetRing() && !n3.isLetRing())) {
													this.adjustNoteTimeForNoteBeginingAtAndEndingAt(t, n3, bonTicks,
															offTicks);
													final int actualOff = this.adjustedStart;
													final int actualOn = this.adjustedStop;

													if (actualOn <= actualOff) {
														continue;
													}

													if ((actualOn < tickStartCurrent)
															|| (actualOn > tickStopCurrent)) {
														continue;
													}

													if (t.isPitched()) {
														final RSEPiano piano = this.pianos.get(pianoTrack);
														piano.noteOff(n3);
													} else if (t.isStringed()) {
														final RSEGuitar guitar = this.guitars.get(guitarTrack);
														guitar.noteOff(n3.getString());
													} else if (t.isDrumkit()) {
														final RSEDrumKit drumKit = this.drumkits
																.get(drumkitTrack);
														drumKit.noteOffVariation(n3.getElement(), n3.getVariation());
													}
												}
											}
										}

										// Whammy and its reset are handled once, in the slice
										// where a stringed beat starts.
										if ((bonTicks >= tickStartCurrent) && (bonTicks <= tickStopCurrent)
												&& t.isStringed()) {
											if (b2.isWhammyBar()) {
												// Whammy length runs through the following beats
												// flagged as whammy-extended. It is converted from
												// ticks to seconds, then to samples at
												// RSEConstants.SAMPLE_RATE.
												int size = b2.getSoundingDuration();
												Beat nxt = b2.nextInterBarBeatForVoice(i);
												while (nxt != null) {
													if (!nxt.isWhammyBarExtended()) {
														break;
													}
													size += nxt.getSoundingDuration();
													nxt = nxt.nextInterBarBeatForVoice(i);
												}
												final float seconds = this
														.computeSecondsByIntegratingTicksFromTickInBarAndSampleCount(
																size, this.currentInBarPositionSoundingTick, currentBarIndex, frameCount);

												this.guitars.get(guitarTrack).startWhammy(b2.getWhammyBarOrigin(),
														b2.getWhammyBarOriginOffset(), b2.getWhammyBarMiddle(),
														b2.getWhammyBarMiddleOffset1(), b2.getWhammyBarMiddleOffset2(),
														b2.getWhammyBarDestination(), b2.getWhammyBarDestinationOffset(),
														(int) (seconds * RSEConstants.SAMPLE_RATE));
											}

											// A beat with no whammy of its own and no extension
											// returns the guitar's whammy to rest.
											if (!b2.isWhammyBar() && !b2.isWhammyBarExtended()) {
												this.guitars.get(guitarTrack).resetWhammyBar();
											}
										}

										// Note-ons fire in the slice containing the note's
										// brush-adjusted start. A tie destination does not
										// retrigger, but vibrato and bend still start from it.
										for (final Note n2 : b2.getNotes()) {
											this.adjustNoteTimeForNoteBeginingAtAndEndingAt(t, n2, bonTicks, offTicks);
											final int actualOn = this.adjustedStart;
											final int actualOff = this.adjustedStop;

											if (actualOff <= actualOn) {
												continue;
											}

											if ((actualOn < tickStartCurrent) || (actualOn > tickStopCurrent)) {
												continue;
											}

											if (t.isPitched()) {
												final RSEPiano piano = this.pianos.get(pianoTrack);
												if (!n2.isTieDestination()) {
													piano.noteOn(n2);
												}
											} else if (t.isStringed()) {
												final RSEGuitar guitar = this.guitars.get(guitarTrack);
												if (!n2.isTieDestination()) {
													guitar.noteOn(n2);
												}

												if (n2.isSlightVibrato()) {
													guitar.startVibrato(n2.getString());
												}

												if (n2.isWideVibrato()) {
													guitar.startWideVibrato(n2.getString());
												}

												if (n2.bending()) {
													int length = b2.getSoundingDuration();
													// A bend on a tie origin lasts through the following
													// tied notes on the same string, stopping at the
													// first one that is not a tie destination or that
													// starts its own bend or vibrato.
													if (n2.isTieOrigin()) {
														Note nextN = n2.nextNoteSameString();
														while (nextN != null) {
															if (!nextN.isTieDestination() || nextN.bending()
																	|| nextN.isSlightVibrato() || nextN.isWideVibrato()) {
																break;
															}
															length += nextN.getParentBeat().getSoundingDuration();
															nextN = nextN.nextNoteSameString();
														}
													}
													final float seconds = this
															.computeSecondsByIntegratingTicksFromTickInBarAndSampleCount(
																	length, this.currentInBarPositionSoundingTick,
																	currentBarIndex, frameCount);

													guitar.startBendingString(n2.getString(), n2.getBendStart(),
															n2.getBendStartOffset(), n2.getBendMiddle(),
															n2.getBendMiddleOffset1(), n2.getBendMiddleOffset2(),
															n2.getBendFinal(), n2.getBendFinalOffset(),
															(int) (seconds * RSEConstants.SAMPLE_RATE));
												}
											} else if (t.isDrumkit()) {
												final RSEDrumKit drumKit = this.drumkits.get(drumkitTrack);
												if (!n2.isTieDestination()) {
													drumKit.noteOn(n2);
												}
											}
										}
									}
								}
							}
						}
						/* Renders the music on the shared buffer */
						for (final RSEInstrument i : this.instruments) {
							final Track t = i.getAssociatedTrack();
							if (!t.audible()) {
								continue;
							}
							// The automation volume is scaled by the track's current volume
							// relative to its reference, then normalised by the reference again
							// and capped at 1. For example, mix 0.8, current 0.5 and reference 1.0
							// give 0.4, while mix 0.8, current 0.5 and reference 0.5 give 1.6,
							// which is capped to 1.0. Tracks with a reference of 0 are not
							// rendered.
							final float mixVolume = t.evaluateVolumeInBarTickPosition(currentBarIndex,
									this.currentInBarPositionSoundingTick);
							final float currentMixVolume = t.getReferenceVolume();
							final float adjustedVolume = mixVolume * (t.getCurrentVolume() / currentMixVolume);
							if (currentMixVolume != 0.0f) {
								final float adjustedMixVolume = adjustedVolume / currentMixVolume;
								if (adjustedMixVolume > 1.0f) {
									i.fillBufferWithSampleCountAtMixingLevel(Conductor.wBuffer, frameCountCurrent, 1.0f);
								} else {
									i.fillBufferWithSampleCountAtMixingLevel(Conductor.wBuffer, frameCountCurrent,
											adjustedMixVolume);
								}
							}
						}
					}

					// The metronome also sounds during a countdown even if it is disabled, but
					// never while playing during editing.
					if ((this.hasMetronome || this.countingDown) && (!this.playWhileEditing)) {
						final MasterBar currentBar2 = this.score.getMasterBarByIndex(currentBarIndex);
						if (this.score.isEditableMode()) {
							// In editable mode clicks are placed on absolute ticks, meaning the
							// lengths of all earlier master bars plus the slice's ticks, so the
							// grid continues across bars. A click sounds when the beat boundary at
							// or after the slice start falls inside the slice. For example, with a
							// denominator of 4 the spacing is 480, and a slice covering absolute
							// ticks 475 to 485 catches 480.
							int barPos = 0;
							for (int i = 0; i < currentBarIndex; i++) {
								final MasterBar m = this.score.getMasterBarByIndex(i);
								barPos += m.lengthInTicks();
							}
							final int critDur = 1920 / currentBar2.getSigDenominator();
							final int masterBarStart = barPos + tickStartCurrent;
							final int masterBarStop = barPos + tickStopCurrent;
							final int checkBegin = (masterBarStart / critDur)
									* critDur;
							final int checkEnd = checkBegin + critDur;
							if (((checkBegin >= masterBarStart) && (checkBegin <= masterBarStop))
									|| ((checkEnd >= masterBarStart) && (checkEnd <= masterBarStop))) {
								// The accent falls on the very first click and on every
								// numerator-th click after it, since the counter is reset to 0
								// when it reaches the numerator.
								final boolean forceFirstAccent = this.accentuateCountValue == currentBar2
										.getSigNumerator()
										|| this.accentuateCountValue == 0;
								if (this.accentuateFirstBeat && forceFirstAccent) {
									this.metronomeChannel.setPlayer(this.metronomeSmpl1);
									this.metronomeSmpl1.noteOn();
									this.accentuateCountValue = 0;
								} else {
									this.metronomeChannel.setPlayer(this.metronomeSmpl2);
									this.metronomeSmpl2.noteOn();
								}
								this.accentuateCountValue++;
							}
							// A countdown event is queued for each beat of the countdown bar that
							// starts inside this slice.
							if (this.countingDown) {
								final int count = currentBar2.getSigNumerator();
								for (int i = 0; i < count; i++) {
									final int beatPos = i * critDur;
									if ((beatPos < tickStartCurrent) || (beatPos > tickStopCurrent)) {
										continue;
									}
									if (this.player != null) {
										this.pushCountdownEvent(i, count - 1);
									}
								}
							}
						} else {
							// Outside editable mode the bar is divided evenly by the numerator.
							// For example, a 1920-tick bar in 4/4 clicks at 0, 480, 960 and 1440,
							// and beat 0 gets the accented sample when enabled.
							final int critDur = beatCount / currentBar2.getSigNumerator();
							for (int i = 0; i < currentBar2.getSigNumerator(); i++) {
								final int beat = i * critDur;
								if ((beat >= tickStartCurrent) && (beat <= tickStopCurrent)) {
									if (i == 0 && this.accentuateFirstBeat) {
										this.metronomeChannel.setPlayer(this.metronomeSmpl1);
										this.metronomeSmpl1.noteOn();
									} else {
										this.metronomeChannel.setPlayer(this.metronomeSmpl2);
										this.metronomeSmpl2.noteOn();
									}
									if (this.countingDown && (this.player != null)) {
										this.pushCountdownEvent(i, currentBar2.getSigNumerator() - 1);
									}
								}
							}
						}

						// The metronome is mixed into the same buffer at 80% of its volume
						// setting.
						this.metronomeChannel.fillBufferWithSampleCountAmpModifierFreqModifierAtMixingLevel(
								Conductor.wBuffer,
								frameCountCurrent,
								null, null, this.metronomeVolume * 0.8f);
					}

					// The output volume is applied in integer arithmetic. For example, volume 0.5
					// gives 16383, so a sample of 1000 becomes 1000 × 16383 / 32767 = 499.
					if (volume != 1.0f) {
						final int volumel = (int) (Short.MAX_VALUE * volume);
						for (int i = 0; i < frameCountCurrent; i++, totalFramesWritten++) {
							buff[totalFramesWritten] = (short) ((Conductor.wBuffer[i] * volumel) / Short.MAX_VALUE);
							Conductor.wBuffer[i] = 0;
						}
					} else {
						try {
							System.arraycopy(Conductor.wBuffer, 0, buff, totalFramesWritten, frameCountCurrent);
							Arrays.fill(Conductor.wBuffer, (short) 0);
						} catch (final ArrayIndexOutOfBoundsException e) {
							Log.e(this.getClass().getName(), e.getClass().getName() + " " + e.getMessage());
						}
						totalFramesWritten += frameCountCurrent;
					}

					// The clock and the cursor advance by exactly what this slice rendered, before
					// the snapshot is queued, so its timestamp marks the end of the slice.
					this.currentTimeInTotalSamples += frameCountCurrent;
					ticksLeft -= ticksToReachEndOfBar;
					framesLeft -= frameCountCurrent;
					this.currentInBarPositionSoundingTick += ticksToReachEndOfBar;

					this.updateDelayedCursorPosAndCallCallback();

					boolean regetNextBar = false;
					// Loop handling: the cursor wraps to the next playlist entry at the bar end,
					// then jumps back to the loop start if it has left the loop bar range or
					// passed the end of loopBeatEnd.
					if (this.hasCustomLoop()) {
						if ((this.currentInBarPositionSoundingTick >= beatCount) && !this.countingDown) {
							this.currentInBarPositionSoundingTick -= beatCount;
							this.currentPlaylistPosition++;
							this.updateDelayedCursorPosAndCallCallback();
						}

						if ((this.currentPlaylistPosition >= this.playlist.size())) {
							regetNextBar = true;
						} else {
							final int checkBarIndex = this.playlist.get(this.currentPlaylistPosition);
							regetNextBar = checkBarIndex > this.loopEnd;

							if ((this.loopBeatBegin != null) && (this.loopBeatEnd != null)) {
								if ((checkBarIndex == this.loopEnd)
										&& (this.currentInBarPositionSoundingTick >= (this.loopBeatEnd
												.getSoundingTime() + this.loopBeatEnd.getSoundingDuration())) && !this.countingDown) {
									regetNextBar = true;
								}
							}
						}

						if (regetNextBar) {
							this.currentPlaylistPosition = this.findBestPlaylistPositionForBar(this.loopBegin);
							this.currentInBarPositionSoundingTick = this.loopBeatBegin != null ? this.loopBeatBegin
									.getSoundingTime() : 0;
							// Without loop-through, the cursor is parked at the end of the loop's
							// first bar, later output is silent, and a stop event is queued; the
							// rest of this call's buffer is not written.
							if (!this.loopThroughScore) {
								this.skipCallback = true;
								final int currentIndex = this.playlist.get(this.currentPlaylistPosition);
								this.currentInBarPositionSoundingTick = this.score.getMasterBarByIndex(currentIndex)
										.lengthInTicks();
								this.updateDelayedCursorPosAndCallCallback();

								this.pushStopEvent();
								return;
							} else if (this.shouldCountdown && this.interLoopCountdown && !playWhileEditing) {
								this.countingDown = true;
								this.currentInBarPositionSoundingTick = 0;
								this.updateDelayedCursorPosAndCallCallback();
							}
						}
					}

					// When the bar ends or the loop jumps, the last beat of every voice in the bar
					// at the current playlist position is released, except notes tied onward, so
					// nothing carries over unintentionally.
					if (((this.currentInBarPositionSoundingTick >= beatCount) || regetNextBar) && !this.countingDown) {
						final int bar = this.playlist.get(this.currentPlaylistPosition);
						pianoTrack = -1;
						guitarTrack = -1;
						drumkitTrack = -1;
						for (final Track t : this.score.getTracks()) {
							if (t.isPitched()) {
								pianoTrack++;
							} else if (t.isStringed()) {
								guitarTrack++;
							} else if (t.isDrumkit()) {
								drumkitTrack++;
							}
							for (int j = 0; j < t.getStaffCount(); j++) {
								final Bar realBarToPlay = t.getBarAtIndexAndStaffIndex(bar, j);
								for (int i = 0; i < 4; i++) {
									final Voice v = realBarToPlay.getVoiceAtIndex(i);
									if ((v == null) || (v.beatCount() == 0)) {
										continue;
									}

									for (final Note n3 : v.lastBeat().getNotes()) {
										if (n3.isTieOrigin()) {
											continue;
										}
										if (t.isPitched()) {
											final RSEPiano piano = this.pianos.get(pianoTrack);
											piano.noteOff(n3);
										} else if (t.isStringed()) {
											final RSEGuitar guitar = this.guitars.get(guitarTrack);
											guitar.noteOff(n3.getString());
										} else if (t.isDrumkit()) {
											final RSEDrumKit drumKit = this.drumkits.get(drumkitTrack);
											drumKit.noteOffVariation(n3.getElement(), n3.getVariation());
										}
									}
								}
							}
						}
					}

					// A finished countdown bar resumes at positionAfterCountdown instead of moving
					// on. A finished real bar carries the excess ticks into the next playlist
					// entry.
					if (this.currentInBarPositionSoundingTick >= beatCount) {
						if (this.countingDown) {
							this.countingDown = false;
							this.currentInBarPositionSoundingTick = this.positionAfterCountdown;
						} else {
							this.currentInBarPositionSoundingTick -= beatCount;
							this.currentPlaylistPosition++;
							// At the end of the playlist with no loop, playback either stops at
							// the end of the last bar or restarts from the score's first tick,
							// with an optional countdown bar before it.
							if (!this.hasCustomLoop() && (this.currentPlaylistPosition >= this.playlist.size())) {
								this.accentuateCountValue = 0;
								if (!this.loopThroughScore || playWhileEditing) {
									this.skipCallback = true;
									this.currentPlaylistPosition = this.playlist.size() - 1;
									final int currentIndex = this.playlist.get(this.currentPlaylistPosition);
									this.currentInBarPositionSoundingTick = this.score.getMasterBarByIndex(currentIndex)
											.lengthInTicks();
									this.updateDelayedCursorPosAndCallCallback();
									this.pushStopEvent();
									return;
								} else {
									this.currentPlaylistPosition = 0;
									this.currentInBarPositionSoundingTick = this.score.firstTickOffsetOfScore();
									this.updateDelayedCursorPosAndCallCallback();
									if (this.shouldCountdown && this.interLoopCountdown && !playWhileEditing) {
										this.countingDown = true;
									}
								}
							}
						}
					}

					// The next slice uses the new bar's length and triplet feel; this is skipped
					// when the position has run past the playlist.
					if (this.currentPlaylistPosition < this.playlist.size()) {
						currentBarIndex = this.playlist.get(this.currentPlaylistPosition);
						final MasterBar m = this.score.getMasterBarByIndex(currentBarIndex);
						beatCount = m.lengthInTicks();
						currentTripletFeel = m.getTripletFeel();
					}
				}
			}
		}
		// Queues a final snapshot stamped at the end of the whole buffer.
		this.updateDelayedCursorPosAndCallCallback();
	}

	/**
	 * A loop is active only when both bar bounds are set.
	 */
	public boolean hasCustomLoop() {
		return (this.loopBegin >= 0) && (this.loopEnd >= 0);
	}

	public boolean isPlaying() {
		return this.audioLayer.isPlaying();
	}

	public void setPlayWhileEditing(boolean b) {
		this.playWhileEditing = b;
	}
}
