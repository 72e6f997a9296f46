/*
 * Translates player events for one playback session into updates on the owning ExoMediaPlayer and
 * calls to its PlayerBridge callback. Each handler that acts first checks isCurrentSession against
 * the session captured at construction, so events arriving after the player has moved to a newer
 * session are dropped. A track change is turned into text and audio track lists, maps from track
 * key to a selection object, the keys of the selected tracks and a summary of the selected video
 * format, all stored on the player before the callback is notified. State changes start and stop
 * the PositionPoller, and errors are reported as a code name plus message. Most other callbacks
 * are left empty.
 */
package player;

import A0.G_2;

import android.view.View;

import app.catalog.PlayerBridge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import app.core.A_2;
import app.core.C_2;
import app.core.F;
import app.core.H_2;
import app.core.I_2;
import app.core.J_2;
import app.core.P_2;
import app.core.Q_2;
import app.core.V;
import app.core.W_2;
import app.core.a0_2;
import app.core.x_2;

import t.y_2;

import app.player.PlayerModuleView;

public final class PlayerEventListener implements I_2 {
   public final ExoMediaPlayer player;
   /**
    * The session this listener was built for, compared with the player's current one on every
    * event that does work.
    */
   public final long session;

   public PlayerEventListener(ExoMediaPlayer player, long session) {
      this.player = player;
      this.session = session;
   }

   public final void A(int reason, J_2 oldPosition, J_2 newPosition) {
   }

   /**
    * Rebuilds every track list from scratch from the full track snapshot, so tracks absent from
    * the new snapshot simply disappear.
    */
   public final void B(W_2 tracks) {
      if(ExoMediaPlayer.isCurrentSession(this.player, this.session)) {
         PlayerBridge callback = this.player.playerCallback;
         ArrayList textTracks = new ArrayList();
         LinkedHashMap textSelections = new LinkedHashMap();
         ArrayList audioTracks = new ArrayList();
         LinkedHashMap audioSelections = new LinkedHashMap();
         // groupIndex counts every group in order, including video and other types, so a key
         // records the group's position in the whole snapshot.
         G_2 groups = tracks.a.listIterator(0);
         String selectedText = null;
         String selectedAudio = null;
         k.n_2 videoFormat = null;
         int groupIndex = 0;

         while(groups.hasNext()) {
            V group = (V)groups.next();
            P_2 trackGroup = group.b;
            boolean[] selected = group.e;
            int length = group.a;
            int type = trackGroup.c;
            // Each type 2 group with a selected entry overwrites videoFormat, so with several such
            // groups the last one with a selection wins.
            if(type == 2) {
               for(int index = 0; index < length; ++index) {
                  if(selected[index]) {
                     videoFormat = trackGroup.d[index];
                     break;
                  }
               }
            } else if(type == 1) {
               for(int index = 0; index < length; ++index) {
                  k.n_2 format = trackGroup.d[index];
                  // Audio keys carry an "audio" segment, for example group 1, index 0 gives
                  // sessionId + ":audio:1:0", while the text key for the same slot is sessionId +
                  // ":1:0", so the two kinds cannot collide.
                  String key = this.player.sessionId + ":audio:" + groupIndex + ":" + index;
                  boolean isSelected = selected[index];
                  audioSelections.put(key, new Q_2(trackGroup, index));
                  // The key always contains ":audio:", so the constructor's non-empty id check
                  // never throws here.
                  audioTracks.add(new AudioTrackInfo(key, format.d, format.b, format.n_3, format.F, format.G, isSelected));
                  if(isSelected) {
                     // If several audio entries are marked selected, the last one seen is kept.
                     selectedAudio = key;
                  }
               }
            } else if(type == 3) {
               for(int index = 0; index < length; ++index) {
                  k.n_2 format = trackGroup.d[index];
                  String key = this.player.sessionId + ":" + groupIndex + ":" + index;
                  boolean isSelected = selected[index];
                  textSelections.put(key, new Q_2(trackGroup, index));
                  // Bit 2 and bit 1 of format.e become the two boolean flags, in that order.
                  textTracks.add(new TextTrack(key, format.d, format.b, format.n_3, (format.e & 2) != 0, (format.e & 1) != 0, isSelected));
                  if(isSelected) {
                     selectedText = key;
                  }
               }
            }

            ++groupIndex;
         }

         // The lists and maps are replaced wholesale and wrapped read-only, so a reader holding an
         // older reference keeps a stable snapshot.
         this.player.trackGroups = Collections.unmodifiableList(textTracks);
         this.player.trackSelectionsByKey = Collections.unmodifiableMap(textSelections);
         // Stays null when no text entry was selected, and the same holds for the audio key stored
         // in sourceTag.
         this.player.mediaUrl = selectedText;
         this.player.subtitleTracks = Collections.unmodifiableList(audioTracks);
         this.player.audioTracks = Collections.unmodifiableMap(audioSelections);
         this.player.sourceTag = selectedAudio;
         LoadingSpinner formatInfo;
         // With no selected type 2 entry, the shared EMPTY value stands in for the format summary.
         if(videoFormat == null) {
            formatInfo = LoadingSpinner.EMPTY;
         } else {
            k.f_2 colorInfo = videoFormat.D;
            int colorTransfer;
            if(colorInfo == null) {
               // Using -1 when color info is absent ensures the transfer checks for 6 and 7 below
               // cannot match.
               colorTransfer = -1;
            } else {
               colorTransfer = colorInfo.c;
            }

            byte[] hdrInfo;
            boolean hasHdrInfo;
            // The HDR flag is set only for a non-null, non-empty byte array, so an empty array
            // counts as absent.
            if(colorInfo != null && (hdrInfo = colorInfo.d) != null && hdrInfo.length > 0) {
               hasHdrInfo = true;
            } else {
               hasHdrInfo = false;
            }

            int bitDepth;
            // A bit depth of -1 is reported as 0, as are missing color info and the unset width,
            // height and frame rate below.
            if(colorInfo == null || (bitDepth = colorInfo.e) == -1) {
               bitDepth = 0;
            }

            String mimeType = videoFormat.n_3;
            String codecs = videoFormat.k_3;
            int width;
            if(videoFormat.u == -1) {
               width = 0;
            } else {
               width = videoFormat.u;
            }

            int height;
            if(videoFormat.v == -1) {
               height = 0;
            } else {
               height = videoFormat.v;
            }

            float frameRate;
            if(videoFormat.y == -1.0F) {
               frameRate = 0.0F;
            } else {
               frameRate = videoFormat.y;
            }

            // Classifies the dynamic range from the MIME type and the color info.
            int rangeType;
            // The checks run in priority order, so a Dolby Vision MIME type gives 4 whatever its
            // color info, and transfer 6 with HDR bytes present gives 2, not 5.
            if("video/dolby-vision".equals(mimeType)) {
               rangeType = 4;
            } else if(colorTransfer == 7) {
               rangeType = 3;
            } else if(colorTransfer == 6) {
               rangeType = 2;
            } else if(hasHdrInfo) {
               rangeType = 5;
            } else {
               rangeType = 1;
            }

            formatInfo = new LoadingSpinner(mimeType, codecs, width, height, frameRate, bitDepth, rangeType);
         }

         this.player.videoSize = formatInfo;
         // When callback.kind is 4 the source buttons are not refreshed, and otherwise
         // callback.target is assumed to be a PlayerModuleView.
         switch(callback.kind) {
         case 4:
            break;
         default:
            ((PlayerModuleView)callback.target).refreshSourceButtons();
         }

         // Listeners are told of the format first, then the text list with its selected key, then
         // the audio list with its selected key, all read back from the fields just written.
         callback.onVideoFormatChanged(this.player.videoSize);
         List textList = this.player.trackGroups;
         callback.onLiveTrackChanged(this.player.mediaUrl, textList);
         List audioList = this.player.subtitleTracks;
         callback.onTrackGroupsChanged(this.player.sourceTag, audioList);
      }
   }

   public final void D(boolean value) {
   }

   public final void a(a0_2 videoSize) {
      // The size is applied only when m() returns 3, the same state t handles by applying the size
      // itself, so size events in other states are ignored.
      if(ExoMediaPlayer.isCurrentSession(this.player, this.session) && this.player.exoPlayer.m() == 3) {
         ExoMediaPlayer.applyVideoSize(this.player, videoSize);
      }

   }

   /**
    * Reports the text "NAME: message", where the name comes from the numeric code held in error.g.
    */
   public final void b(F error) {
      if(ExoMediaPlayer.isCurrentSession(this.player, this.session)) {
         PlayerBridge callback = this.player.playerCallback;
         StringBuilder builder = new StringBuilder();
         int code = error.g;
         String name;
         // A few single codes are matched by nested ifs first, and the rest fall through a chain
         // of switches grouped by numeric range.
         if(code != -100) {
            if(code != -6) {
               if(code != -4) {
                  if(code != -3) {
                     if(code != -2) {
                        if(code != 7000) {
                           if(code != 7001) {
                              // For example -104 maps to ERROR_CODE_CONCURRENT_STREAM_LIMIT here,
                              // while 2001 misses this switch and the next and is named by the
                              // third.
                              switch(code) {
                              case -110:
                                 name = "ERROR_CODE_CONTENT_ALREADY_PLAYING";
                                 break;
                              case -109:
                                 name = "ERROR_CODE_END_OF_PLAYLIST";
                                 break;
                              case -108:
                                 name = "ERROR_CODE_SETUP_REQUIRED";
                                 break;
                              case -107:
                                 name = "ERROR_CODE_SKIP_LIMIT_REACHED";
                                 break;
                              case -106:
                                 name = "ERROR_CODE_NOT_AVAILABLE_IN_REGION";
                                 break;
                              case -105:
                                 name = "ERROR_CODE_PARENTAL_CONTROL_RESTRICTED";
                                 break;
                              case -104:
                                 name = "ERROR_CODE_CONCURRENT_STREAM_LIMIT";
                                 break;
                              case -103:
                                 name = "ERROR_CODE_PREMIUM_ACCOUNT_REQUIRED";
                                 break;
                              case -102:
                                 name = "ERROR_CODE_AUTHENTICATION_EXPIRED";
                                 break;
                              default:
                                 switch(code) {
                                 case 1000:
                                    name = "ERROR_CODE_UNSPECIFIED";
                                    break;
                                 case 1001:
                                    name = "ERROR_CODE_REMOTE_ERROR";
                                    break;
                                 case 1002:
                                    name = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                                    break;
                                 case 1003:
                                    name = "ERROR_CODE_TIMEOUT";
                                    break;
                                 case 1004:
                                    name = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                                    break;
                                 default:
                                    switch(code) {
                                    case 2000:
                                       name = "ERROR_CODE_IO_UNSPECIFIED";
                                       break;
                                    case 2001:
                                       name = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                                       break;
                                    case 2002:
                                       name = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                                       break;
                                    case 2003:
                                       name = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                                       break;
                                    case 2004:
                                       name = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                                       break;
                                    case 2005:
                                       name = "ERROR_CODE_IO_FILE_NOT_FOUND";
                                       break;
                                    case 2006:
                                       name = "ERROR_CODE_IO_NO_PERMISSION";
                                       break;
                                    case 2007:
                                       name = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                                       break;
                                    case 2008:
                                       name = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                                       break;
                                    default:
                                       switch(code) {
                                       case 3001:
                                          name = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                                          break;
                                       case 3002:
                                          name = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                                          break;
                                       case 3003:
                                          name = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                                          break;
                                       case 3004:
                                          name = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                                          break;
                                       default:
                                          switch(code) {
                                          case 4001:
                                             name = "ERROR_CODE_DECODER_INIT_FAILED";
                                             break;
                                          case 4002:
                                             name = "ERROR_CODE_DECODER_QUERY_FAILED";
                                             break;
                                          case 4003:
                                             name = "ERROR_CODE_DECODING_FAILED";
                                             break;
                                          case 4004:
                                             name = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                                             break;
                                          case 4005:
                                             name = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                                             break;
                                          case 4006:
                                             name = "ERROR_CODE_DECODING_RESOURCES_RECLAIMED";
                                             break;
                                          default:
                                             switch(code) {
                                             case 5001:
                                                name = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                                                break;
                                             case 5002:
                                                name = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                                                break;
                                             case 5003:
                                                name = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_WRITE_FAILED";
                                                break;
                                             case 5004:
                                                name = "ERROR_CODE_AUDIO_TRACK_OFFLOAD_INIT_FAILED";
                                                break;
                                             default:
                                                switch(code) {
                                                case 6000:
                                                   name = "ERROR_CODE_DRM_UNSPECIFIED";
                                                   break;
                                                case 6001:
                                                   name = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                                                   break;
                                                case 6002:
                                                   name = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                                                   break;
                                                case 6003:
                                                   name = "ERROR_CODE_DRM_CONTENT_ERROR";
                                                   break;
                                                case 6004:
                                                   name = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                                                   break;
                                                case 6005:
                                                   name = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                                                   break;
                                                case 6006:
                                                   name = "ERROR_CODE_DRM_SYSTEM_ERROR";
                                                   break;
                                                case 6007:
                                                   name = "ERROR_CODE_DRM_DEVICE_REVOKED";
                                                   break;
                                                case 6008:
                                                   name = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                                                   break;
                                                default:
                                                   // Codes no switch matches are split at 1000000, for
                                                   // example 9999 is reported as "invalid error code"
                                                   // and 1000005 as "custom error code".
                                                   if(code < 1000000) {
                                                      name = "invalid error code";
                                                   } else {
                                                      name = "custom error code";
                                                   }
                                                }
                                             }
                                          }
                                       }
                                    }
                                 }
                              }
                           } else {
                              name = "ERROR_CODE_VIDEO_FRAME_PROCESSING_FAILED";
                           }
                        } else {
                           name = "ERROR_CODE_VIDEO_FRAME_PROCESSOR_INIT_FAILED";
                        }
                     } else {
                        name = "ERROR_CODE_INVALID_STATE";
                     }
                  } else {
                     name = "ERROR_CODE_BAD_VALUE";
                  }
               } else {
                  name = "ERROR_CODE_PERMISSION_DENIED";
               }
            } else {
               name = "ERROR_CODE_NOT_SUPPORTED";
            }
         } else {
            name = "ERROR_CODE_DISCONNECTED";
         }

         // StringBuilder appends the text "null" when getMessage returns null, so the report
         // always has both parts.
         callback.onPlaybackError(builder.append(name).append(": ").append(error.getMessage()).toString());
      }
   }

   public final void c(int value) {
   }

   public final void d(int value) {
   }

   public final void f(F error) {
   }

   public final void g(x_2 item, int reason) {
   }

   public final void h(m.c_2 cues) {
   }

   public final void j(app.core.G_2 parameters) {
   }

   public final void k(boolean value) {
   }

   /**
    * Forwards the first rendered frame to the callback, for the current session only.
    */
   public final void l() {
      if(ExoMediaPlayer.isCurrentSession(this.player, this.session)) {
         this.player.playerCallback.onFirstFrameRendered();
      }

   }

   public final void m(boolean value) {
   }

   public final void n(List items) {
   }

   public final void o(int value, boolean flag) {
   }

   public final void q(int value, boolean flag) {
   }

   public final void r(int value) {
   }

   /**
    * Reads the player, callback, poller and view before the session check, and only acts on state
    * 2, 3, 4 or 1 for the current session.
    */
   public final void t(int state) {
      ExoMediaPlayer owner = this.player;
      PlayerBridge callback = owner.playerCallback;
      PositionPoller poller = owner.progressRunnable;
      View view = owner.playerView;
      if(ExoMediaPlayer.isCurrentSession(owner, this.session)) {
         if(state == 2) {
            callback.onBuffering();
         } else if(state == 3) {
            y_2 exoPlayer = owner.exoPlayer;
            // E() is called before X is read, the same order VideoPressureListener follows.
            exoPlayer.E();
            ExoMediaPlayer.applyVideoSize(owner, exoPlayer.X);
            // PositionPoller compares the player's session against pendingSeekPosition, so storing
            // this session here ties the poller chain to it and stops the chain once the session
            // changes.
            owner.pendingSeekPosition = this.session;
            // Removing before posting leaves a single pending poller even when state 3 is reported
            // more than once.
            view.removeCallbacks(poller);
            view.post(poller);
         } else if(state == 4) {
            // Polling stops before playNextEpisode so no position update for the ended item
            // arrives afterwards.
            view.removeCallbacks(poller);
            callback.playNextEpisode();
         } else if(state == 1) {
            // State 1 only stops polling, without notifying the callback.
            view.removeCallbacks(poller);
         }
      }

   }

   public final void u(C_2 value) {
   }

   public final void w(int first, int second) {
   }

   public final void x(A_2 value) {
   }

   public final void z(H_2 value) {
   }
}
