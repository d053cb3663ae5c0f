/*
 * Runs the in-game menu drawn over the ground map as a stack of screens, each a small step machine
 * that Update advances one frame at a time with that frame's key code. Menu_Next pushes a level
 * and saves the pick in m_Menu_State, and Menu_Back pops one, so a screen re-entered with
 * m_Menu_Back set restores its cursor from that table. Drawing works in layers: a screen's static
 * backdrop is painted once into m_Plane and copied into EC_Canvas.m_BG_Graphics, and changing
 * parts are repainted either on that background (layer 1, restored from m_Plane) or on the frame
 * (layer 2, restored from EC_Canvas.m_BG_Image). Three-frame slide and fade animations, a shared
 * popup run at menu step 400, and window, cursor and scroll bar painters are shared by all
 * screens. Create must run before Update, and Delete releases the images afterwards.
 */
import com.nttdocomo.ui.Graphics;
import com.nttdocomo.ui.Image;

class Ground_Menu {

    /**
     * m_Step is Update's own state: 0 means the menu still has to be opened and 1 that it is
     * running. m_Time is the frame counter shared by all screens: transition animations count it 0
     * to 2, and blinking cursors wrap it through 0..15. m_Skip, when set, tells the next list
     * screen to enter its item list at once if that list has entries.
     */
    static int m_Step, m_Time, m_Skip;

    /**
     * Depth of the screen stack: -1 before the first Menu_Next, 0 for the command list. It indexes
     * m_Menu_State, so it must stay below 16.
     */
    static int m_Menu_Level;
    /**
     * Step of the current screen's state machine; Menu_Next and Menu_Back reset it to 0, and
     * Menu_Popup sets it to 400 so the popup gets the following frames.
     */
    static int m_Menu_Step;
    static int m_Menu_Time;
    /**
     * 1 when the current level was reached through Menu_Back, so that step 0 restores the saved
     * cursor instead of resetting it; the input step of a screen clears it.
     */
    static int m_Menu_Back;
    /**
     * Cleared to zeros by every Menu_Next.
     */
    static int m_Menu_Data[] = new int[16];
    
    /**
     * Cursor state shared by all screens: m_CF is the cursor, m_CB the row last drawn with a
     * cursor (-1 for none, so the first input frame always redraws), m_CT a list top or a marked
     * row, m_CA the list top drawn last or a mark flag, and m_AC a member chosen at the level
     * below.
     */
    static int m_CF, m_CB, m_CT, m_CA, m_AC;

    /**
     * m_Field holds the ground map drawn once in Create; m_Plane holds the static backdrop of the
     * current screen and is painted through m_G.
     */
    static Image m_Field, m_Plane;
    static Graphics m_G;

    /**
     * m_Stack, painted through m_B, keeps a copy of the background while a popup darkens it, so
     * the popup can put the plain screen back when it closes.
     */
    static Image m_Stack;
    static Graphics m_B;

    /**
     * Ground.Draw renders the map into a 240x240 image once, and every screen later copies map
     * regions from that image instead of drawing the map again. The Graphics used for m_Field is
     * disposed at once, while m_G and m_B stay open for painting until Delete.
     */
    static void Create() {

        m_Step = 0;
        m_Time = 0;

        m_Field = Image.createImage(240, 240);
        Graphics g = m_Field.getGraphics();
        Ground.Draw(g);
        if (g != null) {
            g.dispose();
        }
        g = null;

        m_Plane = Image.createImage(240, 240);
        m_G = m_Plane.getGraphics();

        m_Stack = Image.createImage(240, 240);
        m_B = m_Stack.getGraphics();

        m_CF = 0;
    }

    /**
     * One row per level: column 0 holds the value passed to Menu_Next when that level was left,
     * which is the pick to restore on return, and columns 1 to 3 hold its extra arguments;
     * Menu_Back reads column 1 into m_CF.
     */
    static int m_Menu_State[][] = new int[16][4];

    /**
     * Returns 0 on the frame the menu has closed and 1 otherwise. The first call opens the command
     * list at level 0. Every level above 0 belongs to the command picked at level 0, which
     * Menu_Next stored in m_Menu_State[0][0], and is dispatched through that command's handler.
     */
    static int Update(Graphics g, int key) {

        if (m_Step == 0) {
            m_Menu_Level = -1;
            Menu_Next(0);
            m_Step = 1;
        }

        if (m_Step == 1) {

            // check stays 1 unless a handler returns something else. A handler returns 0 to be run
            // again in the same frame, for example right after it switches to a closing step or
            // opens a popup, so the new step draws without losing a frame. The 256 passes bound a
            // chain of such hand-overs.
            int check = 1;

            for (int loop = 0; loop < 256; loop++) {
                if (m_Menu_Level == 0) {
                    int ret = Menu_L0(g, key);
                    // Menu_L0 returns 0 only when its closing animation ends, which closes the
                    // whole menu.
                    if (ret == 0) {
                        return 0;
                    }
                    check = 1;
                } else if (m_Menu_Level >= 1) {
                    // Commands 0 to 4 pass 1 as the level of their first screen; an id outside
                    // 0..8 leaves check at 1 and the frame ends.
                    int id = m_Menu_State[0][0];
                    if (id == 0) {
                        check = Menu_Goods(g, key, 1);
                    } else if (id == 1) {
                        check = Menu_Skill(g, key, 1);
                    } else if (id == 2) {
                        check = Menu_Equip(g, key, 1);
                    } else if (id == 3) {
                        check = Menu_State(g, key, 1);
                    } else if (id == 4) {
                        check = Menu_Array(g, key, 1);
                    } else if (id == 5) {
                        check = Menu_Logic(g, key);
                    } else if (id == 6) {
                        check = Menu_Guide(g, key);
                    } else if (id == 7) {
                        check = Menu_Tweak(g, key);
                    } else if (id == 8) {
                        check = Menu_Store(g, key);
                    }
                }
                if (check != 1) {
                    continue;
                }
                break;
            }
        }

        return 1;
    }

    /**
     * Releases each Graphics before its image, in the reverse order of Create; nulling the fields
     * turns a second call into a no-op.
     */
    static void Delete() {

        if (m_B != null) {
            m_B.dispose();
        }
        m_B = null;

        if (m_Stack != null) {
            m_Stack.dispose();
        }
        m_Stack = null;

        if (m_G != null) {
            m_G.dispose();
        }
        m_G = null;

        if (m_Plane != null) {
            m_Plane.dispose();
        }
        m_Plane = null;

        if (m_Field != null) {
            m_Field.dispose();
        }
        m_Field = null;
    }

    /**
     * Shorter forms that fill the missing arguments with 0.
     */
    static void Menu_Next(int menu) {
        Menu_Next(menu, 0, 0, 0);
    }

    static void Menu_Next(int menu, int arg) {
        Menu_Next(menu, arg, 0, 0);
    }

    static void Menu_Next(int menu, int arg0, int arg1) {
        Menu_Next(menu, arg0, arg1, 0);
    }

    /**
     * Pushes a level. The pick and arguments are stored in the row of the level being left, so
     * Menu_Back can bring them back; the guard skips storing when Update starts from level -1. The
     * new level starts at step 0 with cursor 0, list top 0, no drawn cursor (m_CB and m_CA at -1)
     * and cleared m_Menu_Data. Example: picking command 2 at level 0 stores 2 in
     * m_Menu_State[0][0] and moves to level 1.
     */
    static void Menu_Next(int menu, int arg0, int arg1, int arg2) {

        if (m_Menu_Level >= 0) {
            m_Menu_State[m_Menu_Level][0] = menu;
            m_Menu_State[m_Menu_Level][1] = arg0;
            m_Menu_State[m_Menu_Level][2] = arg1;
            m_Menu_State[m_Menu_Level][3] = arg2;
        }

        m_Menu_Level = m_Menu_Level + 1;
        {
            m_Menu_Step = 0;
        }
        m_Menu_Back = 0;
        {
            m_CF = 0;
        }
        m_CB = -1;
        m_CT = 0;
        m_CA = -1;

        for (int loop = 0; loop < m_Menu_Data.length; loop++) {
            m_Menu_Data[loop] = 0;
        }
    }

    /**
     * Pops a level and restarts it at step 0 with m_Menu_Back set; at level 0 there is nothing
     * below, so the call changes nothing. m_CF receives the first saved argument, and each
     * screen's step 0 then reads the saved pick from column 0 itself.
     */
    static void Menu_Back() {

        if (m_Menu_Level > 0) {
            m_Menu_Level = m_Menu_Level - 1;
            {
                m_Menu_Step = 0;
            }
            m_Menu_Back = 1;
            {
                m_CF = m_Menu_State[m_Menu_Level][1];
            }
        }
    }

    /**
     * m_Action is the top-level command under the cursor, which Menu_T0 checks; m_Player is a
     * member row while a member list is browsed and becomes the member id once one is chosen.
     */
    static int m_Action, m_Player, m_Target, m_Change;

    /**
     * Top command list: step 0 prepares, 1 plays the opening animation, 2 handles input, 3 plays
     * the closing animation and 4 the hand-over to the item screen. Returns 0 only when step 3 has
     * finished, and 1 on every other frame.
     */
    static int Menu_L0(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            // A fresh entry resets the command and member; a return puts the cursor back on the
            // command it came from.
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
            } else {
                m_Action = 0;
                m_Player = 0;
            }
            m_Time = 0;
            // A return from command 0 rebuilds and animates the whole screen, because the item
            // screens replace the backdrop; any other return only redraws the highlighted command
            // and goes straight to input.
            if (m_Menu_Back == 0 || (m_Menu_Back == 1 && m_CF == 0)) {
                Menu_L0_Draw_T();
                m_Menu_Step += 1;
            } else {
                Menu_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_CF, -1);
                m_CB = m_CF;
                m_Menu_Step = 2;
            }
        }
        if (m_Menu_Step == 1) {
            Menu_L0_Draw_A0(g, 0, m_Time, m_Menu_Back);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }
        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;
            // Command 0 sets m_Skip so the item screen enters its first list directly and plays
            // its own hand-over. Commands 1 to 4 first repaint their row without the blinking
            // cursor, on both the background and the frame, so no stale cursor remains under the
            // next screen's animation.
            if (key == 16) {
                m_Time = 0;
                if (m_CF == 0) {
                    m_Skip = 1;
                    m_Menu_Step = 4;
                } else if (m_CF >= 1 && m_CF <= 4) {
                    Menu_L0_Draw_C(EC_Canvas.m_BG_Graphics, 0, m_CF, 0);
                    Menu_L0_Draw_C(g, 2, m_CF, -1);
                    Menu_Next(m_CF);
                } else {
                    Menu_Next(m_CF);
                }
                return 1;
            }
            // Step 3 plays three closing frames and then ends the menu.
            if (key == 32 || key == 2) {
                m_Time = 0;
                m_Menu_Step = 3;
                return 1;
            }
            // When the cursor moves, the row it left is restored without a cursor, and the help
            // line for the new command is drawn into the background and then copied to the frame
            // with layer 2.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, 9);
            if (m_CB != m_CF) {
                if (m_CB >= 0) {
                    Menu_L0_Draw_C(g, 2, m_CB, -1);
                }
                Menu_L0_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_CF);
                Menu_L0_Draw_H(g, 2, -1);
                m_CB = m_CF;
            }
            m_Action = m_CF;
            Menu_L0_Draw_C(g, 1, m_CF, m_Time);
            // The & 15 wraps the blink counter through 0..15, the range Draw_Cursor expects.
            m_Time = (m_Time + 1) & 15;
        }
        if (m_Menu_Step == 3) {
            Menu_L0_Draw_A0(g, 1, m_Time, 0);
            m_Time += 1;
            if (m_Time >= 3) {
                return 0;
            }
            return 1;
        }
        // Type 1 keeps the top and bottom bars while the middle fades, then the item screen is
        // pushed.
        if (m_Menu_Step == 4) {
            Menu_L0_Draw_A0(g, 1, m_Time, 1);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Next(m_CF);
            }
            return 1;
        }
        return 1;
    }

    /**
     * Paints the command screen's backdrop into m_Plane: the map, the bottom help bar, the top bar
     * with its fixed text, one window for each occupied slot among the first three, and the
     * command window. The backdrop is then copied into the background and the command names and
     * members are drawn on top, so later layer 1 restores go back to a bare backdrop.
     */
    static void Menu_L0_Draw_T() {

        m_G.drawImage(m_Field, 0, 0, 0, 0, 240, 240);
        Draw_Window_B(m_G, -6, 220, 252, 24);
        Draw_Window_B(m_G, -6, -4, 252, 24);
        
        EC_Canvas.Draw_String(m_G, 162, 4, "999999999 Gz", 0xFFFFFF, 0);

        int info_x = 48, info_y = 20;
        for (int loop = 0; loop < 3; loop++) {

            if (Party.m_Member_Set[loop] != -1) {

                Draw_Window_B(m_G, info_x, info_y + 56 * loop, 192, 56);
            }
        }
        Draw_Window_B(m_G, 0, 20, 48, 152);

        EC_Canvas.m_BG_Graphics.drawImage(m_Plane, 0, 0, 0, 0, 240, 240);
        Menu_L0_Draw_C(EC_Canvas.m_BG_Graphics, 0, -1, -1);
        Menu_L0_Draw_S(EC_Canvas.m_BG_Graphics, 0);
    }

    /**
     * layer 0 opens and layer 1 closes, one frame per time 0..2; the last opening frame calls
     * EC_Canvas.Flip instead of drawing. offset/6 is the slide progress and param the window
     * alpha. Example, opening: the command window's x is -48 + 48*3/6 = -24 at time 0 and -48 + 40
     * = -8 at time 1; closing gives -24, -40 and then nothing, since an offset of 0 skips it. type
     * 0 restores the whole map and slides the bottom bar, type 1 restores only the band from y 20
     * to 220.
     */
    static void Menu_L0_Draw_A0(Graphics g, int layer, int time, int type) {

        if (layer == 0 && time == 2) {
            EC_Canvas.Flip(g);

        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            if (type == 0) {
                Draw_FG(g, 0, 0, 240, 240);
            } else {
                Draw_FG(g, 0, 20, 240, 200);
            }
            {
                int ofs = ((48 * offset[layer][time]) / offset_size);
                if (ofs > 0) {
                    Draw_Window_B(g, -48 + ofs, 20, 48, 152);
                }
            }
            int info_x = 48;
            for (int loop = 0; loop < 3; loop++) {

                if (Party.m_Member_Set[loop] != -1) {

                    int ofs_y = 20 + 56 * loop;

                    int alpha = param[layer][time];
                    if (alpha != 0) {
                        // Member windows are redrawn with their alpha scaled by 85 and 170 while
                        // opening and by 170, 85 and 0 while closing; 0 skips the window, leaving
                        // the bare map.
                        Draw_Window_B(g, info_x, ofs_y, 192, 56, 0xc0103080, -1, alpha);
                    }
                }
            }
            if (type == 0) {
                // The bottom bar rises from y 240: 20*3/6 = 10 and 20*5/6 = 16 put it at y 230 and
                // 224 while opening, and closing uses 10, 3 and 0.
                int ofs = ((20 * offset[layer][time]) / offset_size);
                if (ofs > 0) {
                    Draw_Window_B(g, -6, 240 - ofs, 252, 24);
                }
            }
        }
    }

    /**
     * Transition into and out of a member pick: layer 0 slides the command window out, fades the
     * other member windows and moves the selected member's window up to y 20; layer 1 plays the
     * reverse and calls EC_Canvas.Flip on its last frame. The selected row is m_CF.
     */
    static void Menu_L0_Draw_A1(Graphics g, int layer, int time) {

        if (layer == 1 && time == 2) {
            EC_Canvas.Flip(g);

        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 20, 240, 200);
            {
                int ofs = ((48 * offset[1 - layer][time]) / offset_size);
                if (ofs > 0) {
                    Draw_Window_B(g, -48 + ofs, 20, 48, 152);
                }
            }
            int info_x = 48;
            for (int loop = 0; loop < 3; loop++) {

                if (loop != m_CF) {

                    if (Party.m_Member_Set[loop] != -1) {

                        int ofs_y = 20 + 56 * loop;

                        int alpha = param[1 - layer][time];
                        if (alpha != 0) {
                            Draw_Window_B(g, info_x, ofs_y, 192, 56, 0xc0103080, -1, alpha);
                        }
                    }
                }
            }
            int ofs_y = 20 + 56 * m_CF;
            {
                // Moves the window from its row toward y 20. Example, m_CF 2 with its row at y
                // 132, layer 0: 132 + (-112*3)/6 = 76, then 132 - 93 = 39, then 20. Layer 1 uses
                // offsets 3 and 1, giving 76 and 114 before the flip.
                ofs_y = ofs_y + ((20 - ofs_y) * offset[layer][time]) / offset_size;
            }
            Draw_Window_B(g, info_x, ofs_y, 192, 56, 0xc0103080, -1, 255);
            int ofs_x = 54;
            Menu_L0_Draw_S(ofs_x, ofs_y + 4, g, m_CF);
        }
    }

    /**
     * Layer rules shared by the Draw_ helpers: layer 0 only draws, layer 1 first restores the area
     * from m_Plane and then draws, and layer 2 restores it from EC_Canvas.m_BG_Image and draws
     * nothing. A select below 0 means every row; anim 0..15 adds the blinking cursor and a
     * negative anim leaves it out. Rows are 16 pixels apart from y 24.
     */
    static void Menu_L0_Draw_C(Graphics g, int layer, int select, int anim) {

        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 0, 20, 48, 136, layer);
            } else {
                Draw_PG(g, 0, 24 + select * 16, 48, 16, layer);
            }
        }

        if (layer < 2) {

            String item[] = {
                "道具", "特技", "装備", "状態", "隊列",
                "作戦", "図鑑", "設定", "記録"
            };

            for (int loop = 0; loop < item.length; loop++) {

                if (select < 0 || select == loop) {

                    int ofs_x = 6, ofs_y = 24 + loop * 16;

                    if (select == loop && anim >= 0) {

                        Draw_Cursor(g, ofs_x, ofs_y + 2, 36, 12, anim);
                    }
                    EC_Canvas.Draw_String(g, ofs_x + 6, ofs_y + 2, item[loop], 0xFFFFFF, 0);
                }
            }
        }
    }

    /**
     * Draws at most the first three party slots, 56 pixels apart; layer 1 restores the member area
     * from m_Plane first.
     */
    static void Menu_L0_Draw_S(Graphics g, int layer) {

        if (layer != 0) {
            Draw_PG(g, 48, 24, 192, 176);
        }

        int member_num = Party.m_Member_Max;
        if (member_num > 3) {
            member_num = 3;
        }

        for (int loop = 0; loop < member_num; loop++) {
            Menu_L0_Draw_S(54, 24 + loop * 56, g, loop);
        }
    }

    /**
     * One member slot: face and marker through Menu_L0_Draw_F, then Draw_GM 66 pixels further
     * right. loop is a slot index into Party.m_Member_Set, not a member id.
     */
    static void Menu_L0_Draw_S(int ofs_x, int ofs_y, Graphics g, int loop) {

        Menu_L0_Draw_F(ofs_x, ofs_y, g, loop, -1);

        int player = Party.m_Member_Set[loop];
        Party.m_Member[player].Draw_GM(g, ofs_x + 12 + 54, ofs_y);
    }

    /**
     * The face moves 12 pixels right when m_Location is 1, and a 12x12 marker cut from
     * m_Image_Menu sits below it on the other side. Example: location 0 puts the face at ofs_x and
     * the marker at ofs_x + 48 from source x 144; location 1 puts the face at ofs_x + 12 and the
     * marker at ofs_x from source x 132. time is passed on to Draw_Face.
     */
    static void Menu_L0_Draw_F(int ofs_x, int ofs_y, Graphics g, int loop, int time) {

        int player = Party.m_Member_Set[loop];

        Party.m_Member[player].Draw_Face(g, ofs_x + Party.m_Member[player].m_Location * 12, ofs_y, time);

        int face_x = ofs_x + 48 * (1 - Party.m_Member[player].m_Location);
        int face_y = ofs_y + 36;

        g.drawImage(EC_Canvas.m_Image_Menu, face_x, face_y, 132 + 12 * (1 - Party.m_Member[player].m_Location), 12, 12, 12);
    }

    /**
     * Help line for one of the nine commands; with layer 2 select is not read, so callers pass -1
     * there.
     */
    static void Menu_L0_Draw_H(Graphics g, int layer, int select) {

        if (layer != 0) {
            Draw_PG(g, 0, 224, 240, 16, layer);
        }

        if (layer < 2) {

            String item[] = {
                "道具の使用・確認を行います",
                "メンバーの持つ特技を使用します",
                "メンバーの装備を変更します",
                "メンバーの状態を確認します",
                "隊列を変更します",
                "メンバーの戦闘時の行動を指示します",
                "モンスター図鑑を確認します",
                "各種ゲームの設定を変更します",
                "現在の状態を記録します"
            };

            EC_Canvas.Draw_String(g, 6, 226, item[select], 0xFFFFFF, 0);
        }
    }

    /**
     * Item command: level menu is the tab list and menu + 1 the item list of the chosen tab; level
     * menu + 2 does nothing.
     */
    static int Menu_Goods(Graphics g, int key, int menu) {

        int ret = 1;

        if (m_Menu_Level == menu) {
            ret = Menu_Goods_L0(g, key);

        } else if (m_Menu_Level == menu + 1) {
            ret = Menu_Goods_L1(g, key);

        } else if (m_Menu_Level == menu + 2) {
        }

        return ret;
    }

    /**
     * m_Item_TS is the current tab, and m_Item_CT and m_Item_CF keep each tab's list top and
     * cursor while tabs are switched; a fresh entry zeroes them.
     */
    static int m_Item_TS, m_Item_CT[] = new int[3], m_Item_CF[] = new int[3];

    /**
     * Tab screen with the same step layout as the command list. On a return from the list, step 0
     * restores the tab from m_Menu_State, redraws its highlight and help and skips the opening
     * animation.
     */
    static int Menu_Goods_L0(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
                m_Item_TS = m_CF;
            }
            if (m_Menu_Back == 0) {
                m_Item_TS = 0;
                for (int loop = 0; loop < m_Item_CF.length; loop++) {
                    m_Item_CT[loop] = 0;
                    m_Item_CF[loop] = 0;
                }
                Menu_Goods_L0_Draw_T();
            }
            m_Time = 0;
            if (m_Menu_Back == 0) {
                m_Menu_Step += 1;
            } else {
                Menu_Goods_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_Item_TS, -1);
                m_CB = m_Item_TS;
                Menu_Goods_L0_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_Item_TS);
                Menu_Goods_L0_Draw_H(g, 2, m_Item_TS);
                m_Menu_Step = 2;
            }
        }

        if (m_Menu_Step == 1) {
            int type = 0;
            Menu_Goods_L0_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;

            // m_Skip comes from the command list, so choosing the item command lands in the
            // consumables list right away when it has entries; otherwise the tab screen waits for
            // input.
            if (m_Skip != 0) {
                m_Skip = 0;
                if (Item_Get_Have(m_Item_TS) != 0) {
                    Menu_Goods_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_Item_TS, 0);
                    Menu_Goods_L0_Draw_C(g, 2, m_Item_TS, 0);
                    Menu_Next(m_CF);
                    return 1;
                }
            }

            if (key == 16) {
                // An empty tab ignores key 16.
                if (Item_Get_Have(m_Item_TS) > 0) {
                    Menu_Goods_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_Item_TS, 0);
                    Menu_Goods_L0_Draw_C(g, 2, m_Item_TS, 0);
                    m_Time = 0;
                    Menu_Next(m_CF);
                    return 1;
                }
            }

            if (key == 32 || key == 2) {
                m_Time = 0;
                m_Menu_Step = 3;
                // Returning 0 makes Update run step 3 within this same frame.
                return 0;
            }

            // A tab change redraws the count, the list page at that tab's saved top and the help
            // line on the background, and copies each of these areas to the frame.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, 3);
            if (m_CB != m_CF) {

                if (m_CB >= 0) {
                    Menu_Goods_L0_Draw_C(g, 2, m_CB, -1);
                }
                m_Item_TS = m_CF;

                Menu_Goods_L0_Draw_N(EC_Canvas.m_BG_Graphics, 1, m_Item_TS);
                Menu_Goods_L0_Draw_N(g, 2, -1);

                Menu_Goods_L0_Draw_V(EC_Canvas.m_BG_Graphics, 1, -1, m_Item_CT[m_Item_TS], -1);
                Menu_Goods_L0_Draw_V(g, 2, -1, 0, -1);

                Menu_Goods_L0_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_Item_TS);
                Menu_Goods_L0_Draw_H(g, 2, -1);

                m_CB = m_CF;
            }
            // The cursor is redrawn every frame so it keeps blinking.
            Menu_Goods_L0_Draw_C(g, 1, m_CF, m_Time);
            m_Time = (m_Time + 1) & 15;
        }
        if (m_Menu_Step == 3) {
            int type = 1;
            Menu_Goods_L0_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                // Back at level 0, Menu_L0 finds cursor 0 and rebuilds its whole screen.
                Menu_Back();
            }
            return 1;
        }
        return 1;
    }

    /**
     * Paints the item screen's backdrop into m_Plane: title bar, list window with its heading and
     * rule, element stone window and tab window; then the tabs, the count and the list are drawn
     * onto the background.
     */
    static void Menu_Goods_L0_Draw_T() {

        m_G.drawImage(m_Field, 0, 0, 0, 0, 240, 240);
        Draw_Window_B(m_G, -6, 220, 252, 24);

        String title = "道具";
        EC_Canvas.Draw_String(m_G, 12, 4, title, 0xffff00, 0);

        EC_Canvas.Draw_String(m_G, 60, 4, "所持品の種別を選択します", 0xFFFFFF, 0);

        Draw_Window_B(m_G, 60, 28, 180, 188);

        EC_Canvas.Draw_String(m_G, 78, 34, "所持数", 0xe0e0e0, 0);
        {
        m_G.setColor(Graphics.getColorOfRGB(255, 255, 255));
        m_G.fillRect(48 + 18, 48, 180 - 12, 1);
        }

        Draw_Window_B(m_G, 0, 80, 60, 136, 0xc0103080, -1, 255);
        Menu_Goods_L0_Draw_E(0, m_G);
        Draw_Window_B(m_G, 0, 24, 60, 56);

        EC_Canvas.m_BG_Graphics.drawImage(m_Plane, 0, 0, 0, 0, 240, 240);
        Menu_Goods_L0_Draw_C(EC_Canvas.m_BG_Graphics, 0, -1, -1);
        Menu_Goods_L0_Draw_N(EC_Canvas.m_BG_Graphics, 1, m_Item_TS);
        Menu_Goods_L0_Draw_V(EC_Canvas.m_BG_Graphics, 0, -1, m_Item_CT[m_Item_TS], -1);
    }

    /**
     * type 0 opens and type 1 closes. The tab window slides in from the left: 60*3/6 = 30 and
     * 60*5/6 = 50 place it at x -30 and -10, while the stone and list windows fade with the same
     * alpha table as the command screen.
     */
    static void Menu_Goods_L0_Draw_A0(Graphics g, int type, int time) {

        if (type == 0 && time == 2) {
            EC_Canvas.Flip(g);

        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 24, 60, 56);
            {
                int ofs = ((60 * offset[type][time]) / offset_size);
                if (ofs > 0) {
                    Draw_Window_B(g, -60 + ofs, 24, 60, 56);
                }
            }
            Draw_FG(g, 0, 80, 60, 136);
            {
                int alpha = param[type][time];
                if (alpha != 0) {
                    Draw_Window_B(g, 0, 80, 60, 136, 0xc0103080, -1, alpha);
                }
            }
            Draw_FG(g, 60, 28, 180, 188);
            {
                int alpha = param[type][time];
                if (alpha != 0) {
                    Draw_Window_B(g, 60, 28, 180, 188, 0xc0103080, -1, alpha);
                }
            }
        }
    }

    static void Menu_Goods_L0_Draw_C(Graphics g, int layer, int select, int anim) {

        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 0, 24, 60, 56, layer);
            } else {
                Draw_PG(g, 0, 28 + select * 16, 60, 16, layer);
            }
        }

        if (layer < 2) {

            String item[] = {
                "消耗品", "装備品", "貴重品"
            };

            for (int loop = 0; loop < item.length; loop++) {

                if (select < 0 || select == loop) {

                    int ofs_x = 6, ofs_y = 28 + loop * 16;

                    if (select == loop && anim >= 0) {

                        Draw_Cursor(g, ofs_x, ofs_y + 2, 48, 12, anim);
                    }
                    EC_Canvas.Draw_String(g, ofs_x + 6, ofs_y + 2, item[loop], 0xFFFFFF, 0);
                }
            }
        }
    }

    /**
     * Count text for the tab given as mode; a mode outside 0..2, such as the -1 of layer 2
     * callers, draws nothing after the restore. Valuables show "--" in place of a limit.
     */
    static void Menu_Goods_L0_Draw_N(Graphics g, int layer, int mode) {

        if (layer != 0) {
            Draw_PG(g, 204, 32, 30, 16, layer);
        }

        if (layer < 2) {
            if (mode == 0) {
                EC_Canvas.Draw_String(g, 204 - 6, 34, cl.Dec(Party.m_Goods_Now, 2) + "/" + cl.Dec(Party.m_Goods_Max, 2), 0xFFFFFF, 0);
            }
            if (mode == 1) {
                EC_Canvas.Draw_String(g, 204 - 6, 34, cl.Dec(Party.m_Equip_Now, 2) + "/" + cl.Dec(Party.m_Equip_Max, 2), 0xFFFFFF, 0);
            }
            if (mode == 2) {
                EC_Canvas.Draw_String(g, 204 - 6, 34, cl.Dec(Party.m_Price_Now, 2) + "/" + "--", 0xFFFFFF, 0);
            }
        }
    }

    /**
     * Eight element rows 16 pixels apart from y 86. i_stone picks each row's icon column, swapping
     * rows 1 and 2 and rows 3 and 4, while the count is read from Party.m_Stone in row order.
     */
    static void Menu_Goods_L0_Draw_E(int set_x, Graphics g) {

        String j_stone[] = {
            "炎", "氷", "雷", "水",
            "風", "土", "光", "闇"
        };
        int i_stone[] = {0, 2, 1, 4, 3, 5, 6, 7};
        int info_x = set_x, info_y = 84, info_h = 16;

        for (int loop = 0; loop < j_stone.length; loop++) {

            int ofs_x = info_x + 6, ofs_y = info_y + info_h * loop + 2;

            g.drawImage(EC_Canvas.m_E_Icon, ofs_x, ofs_y, i_stone[loop] * 12, 0, 12, 12);
            EC_Canvas.Draw_String(g, ofs_x + 12, ofs_y, j_stone[loop], 0xE0E0E0, 0);

            EC_Canvas.Draw_Number(g, ofs_x + 12 + 24, ofs_y, Party.m_Stone[loop], 2, 0xFFFFFF, 0);

        }
    }

    /**
     * Shows up to ten rows of the current tab starting at list position top. A select below 0
     * draws the page; otherwise only the row at select - top is drawn, so a select off the page
     * draws nothing. Consumables and equipment go through their Turn arrays to reach the stored
     * item, while valuables index Party.m_Price directly. Example: 14 consumables with top 4 give
     * max 10 and show positions 4 to 13.
     */
    static void Menu_Goods_L0_Draw_V(Graphics g, int layer, int select, int top, int anim) {

        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 60, 48, 180, 174, layer);
            } else {
                Draw_PG(g, 60, 48 + 4 + (select - top) * 16, 180 - 12, 16, layer);
            }
        }

        if (layer < 2) {

            int goods_now = 0;

            if (m_Item_TS == 0) {
                goods_now = Party.m_Goods_Now;
                int index, wide = 180 - 12;
                int col, max, ofs_x, ofs_y;

                col = 0;

                max = goods_now - top;
                if (max > 10) {
                    max = 10;
                }

                for (int loop = 0; loop < max; loop++) {

                    if (select < 0 || (select - top) == loop) {

                        ofs_x = 66 + col * (wide + 12);
                        ofs_y = 48 + 4 + loop * 16;

                        if ((select - top) == loop && anim >= 0) {
                            Draw_Cursor(g, ofs_x, ofs_y + 2, wide - 6, 12, anim);
                        }

                        if (select >= 0) {
                            index = select;
                        } else {
                            index = top + loop;
                        }
                        Party.m_Goods[Party.m_Goods_Turn[index]].Draw(g, ofs_x + 6, ofs_y + 2, 0);
                    }
                }
            }
            if (m_Item_TS == 1) {
                goods_now = Party.m_Equip_Now;
                int index, wide = 180 - 12;
                int col, max, ofs_x, ofs_y;

                col = 0;

                max = goods_now - top;
                if (max > 10) {
                    max = 10;
                }

                for (int loop = 0; loop < max; loop++) {

                    if (select < 0 || (select - top) == loop) {

                        ofs_x = 66 + col * (wide + 12);
                        ofs_y = 48 + 4 + loop * 16;

                        if ((select - top) == loop && anim >= 0) {
                            Draw_Cursor(g, ofs_x, ofs_y + 2, wide - 6, 12, anim);
                        }

                        if (select >= 0) {
                            index = select;
                        } else {
                            index = top + loop;
                        }
                        Party.m_Equip[Party.m_Equip_Turn[index]].Draw_T1(g, ofs_x + 6, ofs_y + 2, 0);
                    }
                }
            }
            if (m_Item_TS == 2) {
                goods_now = Party.m_Price_Now;
                int index, wide = 180 - 12;
                int col, max, ofs_x, ofs_y;

                col = 0;

                max = goods_now - top;
                if (max > 10) {
                    max = 10;
                }

                for (int loop = 0; loop < max; loop++) {

                    if (select < 0 || (select - top) == loop) {

                        ofs_x = 66 + col * (wide + 12);
                        ofs_y = 48 + 4 + loop * 16;

                        if ((select - top) == loop && anim >= 0) {
                            Draw_Cursor(g, ofs_x, ofs_y + 2, wide - 6, 12, anim);
                        }

                        if (select >= 0) {
                            index = select;
                        } else {
                            index = top + loop;
                        }

                        byte n = Party.m_Price[index];

                        g.drawImage(EC_Canvas.m_Icon, ofs_x + 6, ofs_y + 2, EC_Canvas.m_Price[n].m_Icon * 12, 0, 12, 12);
                        EC_Canvas.Draw_String(g, ofs_x + 28, ofs_y + 2, EC_Canvas.m_Price[n].m_Name, 0xFFFFFF, 0);
                    }
                }
            }

            // The scroll bar is drawn only on a full redraw and only when the tab holds more than
            // ten items; its track is 160 pixels tall from y 52.
            if (select < 0) {
                if (goods_now > 10) {
                    Draw_Scroll_Bar(g, 228, 48 + 4, 6, 48 + 4 + 160 - (48 + 4), layer, top, 10, goods_now, anim);
                }
            }

        }
    }

    /**
     * Tab help; select must be 0..2 whenever layer is below 2.
     */
    static void Menu_Goods_L0_Draw_H(Graphics g, int layer, int select) {

        if (layer != 0) {
            Draw_PG(g, 0, 224, 240, 16, layer);
        }

        if (layer < 2) {

            String item[] = {
                "移動中に使用可能な所持品の一覧です",
                "装備可能な所持品の一覧です",
                "特別な意味を持つ所持品の一覧です"
            };

            EC_Canvas.Draw_String(g, 6, 226, item[select], 0xFFFFFF, 0);
        }
    }

    /**
     * Item count of tab select; any other value gives 0.
     */
    static int Item_Get_Have(int select) {

        if (select == 0) {
            return Party.m_Goods_Now;
        }
        if (select == 1) {
            return Party.m_Equip_Now;
        }
        if (select == 2) {
            return Party.m_Price_Now;
        }

        return 0;
    }

    /**
     * Browses one tab's list; key 16 does nothing here. Setting m_CA to 0 means a saved top other
     * than 0 forces a full page redraw on the first frame.
     */
    static int Menu_Goods_L1(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            m_CA = 0;
            if (m_Menu_Back != 0) {
            }
            Menu_Goods_L1_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_Item_CF[m_Item_TS]);
            Menu_Goods_L1_Draw_H(g, 2, m_Item_CF[m_Item_TS]);
            m_Menu_Step += 1;
        }

        if (m_Menu_Step == 1) {
            m_Menu_Back = 0;
            if (key == 16) {
                return 1;
            }
            if (key == 32 || key == 2) {
                // Before leaving, the current row is repainted on the frame without its cursor, so
                // the tab screen shows no stale cursor.
                Menu_Goods_L0_Draw_V(g, 1, m_Item_CF[m_Item_TS], m_Item_CT[m_Item_TS], -1);
                Menu_Back();
                return 1;
            }

            boolean cb = false;

            // Packed result: low byte is the cursor, next byte the list top
            m_CF = EC_Canvas.Menu_Move_UD(key, m_Item_CF[m_Item_TS], m_Item_CT[m_Item_TS], 10, Item_Get_Have(m_Item_TS));
            m_Item_CF[m_Item_TS] = m_CF & 255;
            m_Item_CT[m_Item_TS] = (m_CF >> 8) & 255;

            // A changed top means the page scrolled, so the whole page is redrawn; otherwise only
            // the row the cursor left is repainted. In both cases the help text follows the new
            // cursor.
            if (m_Item_CT[m_Item_TS] != m_CA) {
                Menu_Goods_L0_Draw_V(EC_Canvas.m_BG_Graphics, 1, -1, m_Item_CT[m_Item_TS], -1);
                Menu_Goods_L0_Draw_V(g, 2, -1, 0, -1);
                cb = true;
                m_CB = m_Item_CF[m_Item_TS];
                m_CA = m_Item_CT[m_Item_TS];
            } else if (m_CB != m_Item_CF[m_Item_TS]) {
                if (m_CB >= 0) {
                    Menu_Goods_L0_Draw_V(g, 2, m_CB, m_Item_CT[m_Item_TS], -1);
                }
                cb = true;
                m_CB = m_Item_CF[m_Item_TS];
            }
            if (cb) {
                Menu_Goods_L1_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_Item_CF[m_Item_TS]);
                Menu_Goods_L1_Draw_H(g, 2, -1);
            }
            Menu_Goods_L0_Draw_V(g, 1, m_Item_CF[m_Item_TS], m_Item_CT[m_Item_TS], m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }
        return 0;
    }

    /**
     * Help for the item at list position select, taken from EC_Canvas's table for the current tab;
     * a negative select draws nothing after the restore.
     */
    static void Menu_Goods_L1_Draw_H(Graphics g, int layer, int select) {

        if (layer != 0) {
            Draw_PG(g, 0, 224, 240, 16, layer);
        }

        if (layer < 2) {

            if (select >= 0) {
                if (m_Item_TS == 0) {
                    short n = Party.m_Goods[Party.m_Goods_Turn[select]].m_Number;
                    EC_Canvas.Draw_String(g, 6, 226, EC_Canvas.m_Goods[n].m_Help, 0xFFFFFF, 0);
                }
                if (m_Item_TS == 1) {
                    short n = Party.m_Equip[Party.m_Equip_Turn[select]].m_Number;
                    EC_Canvas.Draw_String(g, 6, 226, EC_Canvas.m_Equip[n].m_Help, 0xFFFFFF, 0);
                }
                if (m_Item_TS == 2) {
                    byte n = Party.m_Price[select];
                    EC_Canvas.Draw_String(g, 6, 226, EC_Canvas.m_Price[n].m_Help, 0xFFFFFF, 0);
                }
            }
        }
    }

    /**
     * Levels: menu picks a member, menu + 1 a skill group, menu + 2 the skill list, and menu + 3 a
     * member again through Menu_T1. A pick there has no effect and menu + 4 goes straight back.
     */
    static int Menu_Skill(Graphics g, int key, int menu) {

        // m_Skip is set on every member-pick frame, so Menu_Skill_L1 opens the chosen group's list
        // directly when it has skills.
        int ret = 1;

        if (m_Menu_Level == menu) {
            ret = Menu_T0(g, key);
            m_Skip = 1;

        } else if (m_Menu_Level == menu + 1) {
            ret = Menu_Skill_L1(g, key);

        } else if (m_Menu_Level == menu + 2) {
            ret = Menu_Skill_L2(g, key);

        } else if (m_Menu_Level == menu + 3) {
            ret = Menu_T1(g, key);
        } else if (m_Menu_Level == menu + 4) {
            Menu_Back();
        }

        return ret;
    }

    /**
     * m_Tech_TS is the skill group, and m_Tech_CT and m_Tech_CF keep each group's list top and
     * cursor. Group g reads the member's skill slot 2 - g, so group 0 uses slot 2 and group 2 slot
     * 0.
     */
    static int m_Tech_TS, m_Tech_CT[] = new int[3], m_Tech_CF[] = new int[3];

    /**
     * Skill group screen for m_Player. A fresh entry calls Update_Skill before anything is drawn
     * and zeroes the per-group positions; a return restores the group and skips the opening
     * animation.
     */
    static int Menu_Skill_L1(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            if (m_Menu_Back == 0) {
                Party.m_Member[m_Player].Update_Skill();
            }
            m_CB = -1;
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
                m_Tech_TS = m_CF;
                Menu_Skill_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_CF, -1);
            }

            if (m_Menu_Back == 0) {
                m_Tech_TS = 0;
                for (int loop = 0; loop < m_Tech_CF.length; loop++) {
                    m_Tech_CT[loop] = 0;
                    m_Tech_CF[loop] = 0;
                }
                Menu_Skill_L1_Draw();
            }

            m_Time = 0;
            if (m_Menu_Back == 0) {
                m_Menu_Step += 1;
            } else {
                m_Menu_Step = 2;
            }
        }
        if (m_Menu_Step == 1) {
            int type = 0;
            Menu_Skill_L0_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;

            if (m_Skip != 0) {
                m_Skip = 0;
                // An empty group keeps the screen on the group list instead of entering it.
                if (Party.m_Member[m_Player].m_Skill_Max[2 - m_Tech_TS] > 0) {
                    Menu_Skill_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_Tech_TS, 0);
                    Menu_Skill_L0_Draw_C(g, 2, m_Tech_TS, 0);
                    Menu_Next(m_CF);
                    return 1;
                }
            }

            if (key == 16) {
                if (Party.m_Member[m_Player].m_Skill_Max[2 - m_Tech_TS] > 0) {
                    Menu_Skill_L0_Draw_C(EC_Canvas.m_BG_Graphics, 1, m_Tech_TS, 0);
                    Menu_Skill_L0_Draw_C(g, 2, m_Tech_TS, 0);
                    Menu_Next(m_CF);
                    return 1;
                }
            }

            if (key == 32 || key == 2) {
                m_Time = 0;
                m_Menu_Step = 3;
                return 1;
            }
            // A group change redraws the header and the list page at that group's saved top, on
            // the background and then on the frame.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, 3);
            if (m_CB != m_CF) {
                if (m_CB >= 0) {
                    Menu_Skill_L0_Draw_C(g, 2, m_CB, -1);
                }
                m_Tech_TS = m_CF;

                Menu_Skill_L0_Draw_D(EC_Canvas.m_BG_Graphics, 1);
                Menu_Skill_L0_Draw_D(g, 2);

                Menu_Skill_L0_Draw_V(EC_Canvas.m_BG_Graphics, 1, -1, m_Tech_CT[m_Tech_TS], -1);
                Menu_Skill_L0_Draw_V(g, 2, -1, 0, -1);

                m_CB = m_CF;
            }
            Menu_Skill_L0_Draw_C(g, 1, m_CF, m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }
        if (m_Menu_Step == 3) {
            int type = 1;
            Menu_Skill_L0_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Back();
            }
            return 1;
        }
        return 0;
    }

    /**
     * Paints the skill screen's backdrop into m_Plane: title, member window with face and Draw_GM,
     * group window, list window and bottom bar; then the groups, the header and the list are drawn
     * onto the background.
     */
    static void Menu_Skill_L1_Draw() {

        m_G.drawImage(m_Field, 0, 0, 0, 0, 240, 240);

        EC_Canvas.Draw_String(m_G, 12, 4, "特技", 0xffff00, 0);

        Draw_Window_B(m_G, 0, 20, 192, 56);
        {
            int ofs_x = 6, ofs_y = 24;
            Party.m_Member[m_Player].Draw_Face(m_G, ofs_x + Party.m_Member[m_Player].m_Location * 12, ofs_y, -1);
            Party.m_Member[m_Player].Draw_GM(m_G, ofs_x + 12 + 54, ofs_y);
        }
        Draw_Window_B(m_G, 0, 76, 72, 56);
        Draw_Window_B(m_G, 72, 76, 168, 144);
        Draw_Window_B(m_G, -6, 220, 252, 24);

        EC_Canvas.m_BG_Graphics.drawImage(m_Plane, 0, 0, 0, 0, 240, 240);
        Menu_Skill_L0_Draw_C(EC_Canvas.m_BG_Graphics, 0, -1, -1);
        Menu_Skill_L0_Draw_D(EC_Canvas.m_BG_Graphics, 0);
        Menu_Skill_L0_Draw_V(EC_Canvas.m_BG_Graphics, 0, -1, m_Tech_CT[m_Tech_TS], -1);
    }

    /**
     * type 0 opens and type 1 closes. The member window moves between x 48, its place on the
     * command screen, and x 0: 24 and 8 while opening, 24, 40 and 48 while closing. The group
     * window slides in 72 pixels from the left (x -36, then -12) and the list window fades.
     */
    static void Menu_Skill_L0_Draw_A0(Graphics g, int type, int time) {

        if (type == 0 && time == 2) {
            EC_Canvas.Flip(g);

        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 20, 240, 200);
            {
                int ofs_x = 48 - ((48 * offset[type][time]) / offset_size), ofs_y = 20;
                int wide = 192, height = 56;

                Draw_Window_B(g, ofs_x, ofs_y, wide, height, 0xc0103080, -1, 255);

                ofs_x = ofs_x + 6;
                ofs_y = ofs_y + 4;
                Party.m_Member[m_Player].Draw_Face(g, ofs_x + Party.m_Member[m_Player].m_Location * 12, ofs_y, -1);
                Party.m_Member[m_Player].Draw_GM(g, ofs_x + 12 + 54, ofs_y);
            }
            {
                int ofs = ((72 * offset[type][time]) / offset_size);
                if (ofs > 0) {
                    Draw_Window_B(g, -72 + ofs, 76, 72, 56);
                }
            }
            {
                int alpha = param[type][time];
                if (alpha > 0) {
                    Draw_Window_B(g, 72, 76, 168, 144, 0xc0103080, -1, alpha);
                }
            }
        }
    }

    /**
     * Three group rows 16 pixels apart from y 80, with a cursor 60 pixels wide.
     */
    static void Menu_Skill_L0_Draw_C(Graphics g, int layer, int select, int anim) {

        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 0, 76, 72, 56, layer);
            } else {
                Draw_PG(g, 0, 80 + select * 16, 72, 16, layer);
            }
        }

        if (layer < 2) {

            String item[] = {
                "精霊魔法", "戦闘技能", "付与効果"
            };

            for (int loop = 0; loop < item.length; loop++) {

                if (select < 0 || select == loop) {

                    int ofs_x = 6, ofs_y = 80 + loop * 16;

                    if (select == loop && anim >= 0) {

                        Draw_Cursor(g, ofs_x, ofs_y + 2, 60, 12, anim);
                    }
                    EC_Canvas.Draw_String(g, ofs_x + 6, ofs_y + 2, item[loop], 0xFFFFFF, 0);
                }
            }
        }
    }

    /**
     * Header strip at y 76: groups 0 and 1 get an 18x6 piece from m_Image_Menu at source x 114 or
     * 96, group 2 gets none, and a one-pixel rule is drawn under it.
     */
    static void Menu_Skill_L0_Draw_D(Graphics g, int layer) {

        if (layer != 0) {
            Draw_PG(g, 72, 76, 168, 16, layer);
        }

        if (layer < 2) {

            if (m_Tech_TS <= 1) {
                g.drawImage(EC_Canvas.m_Image_Menu, 210, 76 + 4, 114 - (18 * m_Tech_TS), 0, 18, 6);
            }
            {
                g.setColor(Graphics.getColorOfRGB(255, 255, 255));
                g.fillRect(72 + 6, 76 + 10, 168 - 12, 1);
            }
        }
    }

    /**
     * Up to eight skills from y 88, with the same index rules as the item list. A scroll bar with
     * a 128-pixel track appears on a full redraw when the group holds more than eight skills.
     */
    static void Menu_Skill_L0_Draw_V(Graphics g, int layer, int select, int top, int anim) {

        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 72, 88, 168, 128, layer);
            } else {
                Draw_PG(g, 72, 88 + (select - top) * 16, 168 - 12, 16, layer);
            }
        }

        if (layer < 2) {

            int index, wide = 168;
            int col, max, ofs_x, ofs_y;

            col = 0;

            max = Party.m_Member[m_Player].m_Skill_Max[2 - m_Tech_TS] - top;
            if (max > 8) {
                max = 8;
            }

            for (int loop = 0; loop < max; loop++) {

                if (select < 0 || (select - top) == loop) {

                    ofs_x = 72 + 6 + col * (wide + 12);
                    ofs_y = 88 + loop * 16;

                    if ((select - top) == loop && anim >= 0) {
                        Draw_Cursor(g, ofs_x, ofs_y + 2, wide - 18, 12, anim);
                    }

                    if (select >= 0) {
                        index = select;
                    } else {
                        index = top + loop;
                    }
                    short n = Party.m_Member[m_Player].m_Skill[2 - m_Tech_TS][index];
                    EC_Canvas.m_Skill[n].Draw_T1(g, ofs_x + 6, ofs_y + 2);
                }
            }

            if (select < 0) {
                if (Party.m_Member[m_Player].m_Skill_Max[2 - m_Tech_TS] > 8) {
                    Draw_Scroll_Bar(g, 228, 88, 6, 88 + 128 - 88, layer, top, 8, Party.m_Member[m_Player].m_Skill_Max[2 - m_Tech_TS], anim);
                }
            }

        }
    }

    /**
     * Skill list of the chosen group. A return from the member pick rebuilds the whole screen
     * before EC_Canvas.Flip, and key 16 pushes that member pick.
     */
    static int Menu_Skill_L2(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            m_CA = 0;
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
                Menu_Skill_L1_Draw();
            }
            EC_Canvas.Flip(g);
            m_Menu_Step += 1;
        }

        if (m_Menu_Step == 1) {
            m_Menu_Back = 0;
            if (key == 16) {
                Menu_Next(m_CF);
                return 1;
            }
            if (key == 32 || key == 2) {
                Menu_Back();
                return 1;
            }

            boolean cb = false;

            // Packed like the item list: cursor in the low byte and top in the next; both are kept
            // per group.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_Tech_CF[m_Tech_TS], m_Tech_CT[m_Tech_TS], 8, Party.m_Member[m_Player].m_Skill_Max[2 - m_Tech_TS]);
            m_Tech_CF[m_Tech_TS] = m_CF & 255;
            m_Tech_CT[m_Tech_TS] = (m_CF >> 8) & 255;

            if (m_Tech_CT[m_Tech_TS] != m_CA) {
                Menu_Skill_L0_Draw_V(EC_Canvas.m_BG_Graphics, 1, -1, m_Tech_CT[m_Tech_TS], -1);
                Menu_Skill_L0_Draw_V(g, 2, -1, 0, -1);
                cb = true;
                m_CB = m_Tech_CF[m_Tech_TS];
                m_CA = m_Tech_CT[m_Tech_TS];
            } else if (m_CB != m_Tech_CF[m_Tech_TS]) {
                if (m_CB >= 0) {
                    Menu_Skill_L0_Draw_V(g, 2, m_CB, m_Tech_CT[m_Tech_TS], -1);
                }
                cb = true;
                m_CB = m_Tech_CF[m_Tech_TS];
            }
            if (cb) {
                Menu_Skill_L1_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_Tech_CF[m_Tech_TS]);
                Menu_Skill_L1_Draw_H(g, 2, -1);
            }
            Menu_Skill_L0_Draw_V(g, 1, m_Tech_CF[m_Tech_TS], m_Tech_CT[m_Tech_TS], m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }
        return 0;
    }

    /**
     * Help for the skill at list position select in the current group; a negative select draws
     * nothing.
     */
    static void Menu_Skill_L1_Draw_H(Graphics g, int layer, int select) {

        if (layer != 0) {
            Draw_PG(g, 0, 224, 240, 16, layer);
        }

        if (layer < 2) {

            if (select >= 0) {
                short n = Party.m_Member[m_Player].m_Skill[2 - m_Tech_TS][select];
                EC_Canvas.Draw_String(g, 6, 226, EC_Canvas.m_Skill[n].m_Help, 0xFFFFFF, 0);
            }
        }
    }

    /**
     * Equip command: level menu picks a member, menu + 1 a slot and menu + 2 an item. Only
     * Menu_T0's result is returned, so after the two deeper screens Update ends the frame rather
     * than looping.
     */
    static int Menu_Equip(Graphics g, int key, int menu) {

        int ret = 1;

        if (m_Menu_Level == menu) {
            ret = Menu_T0(g, key);

        } else if (m_Menu_Level == menu + 1) {
            Menu_Equip_L1(g, key);

        } else if (m_Menu_Level == menu + 2) {
            Menu_Equip_L2(g, key);
        }

        return ret;
    }

    static int m_Wear_TS, m_Wear_CT[] = new int[4], m_Wear_CF[] = new int[4];

    /**
     * Slot screen for m_Player with four slots. A fresh entry plays the member window's slide,
     * while a return plays the list screen folding back into the slot rows. Key 16 builds the
     * candidate list first and opens a popup instead when it is empty.
     */
    static int Menu_Equip_L1(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_AC = m_Menu_State[m_Menu_Level - 1][0];
            m_CB = -1;
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
            }
            m_Wear_TS = m_CF;
            Menu_Equip_L1_Draw_T();
            m_Time = 0;
            m_Menu_Step += 1;
        }

        if (m_Menu_Step == 1) {
            if (m_Menu_Back == 0) {
                Menu_Equip_L0_Draw_A0(g, 0, m_Time);
            } else {
                Menu_Equip_L0_Draw_A1(g, 1, m_Time);
            }
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;
            if (key == 16) {
                Equip_Pick_List(m_Player, m_Wear_TS);
                // The popup closes back into step 2 of this screen.
                if (m_List_N == 0) {
                    Menu_Popup(2, "装備可能な装備品がありません");
                    return 0;
                }
                m_Time = 0;
                m_Menu_Step = 4;
                return 1;
            }
            if (key == 32 || key == 2) {
                m_Time = 0;
                m_Menu_Step = 3;
                return 1;
            }
            // A slot change redraws the detail window for the new slot on the background and then
            // on the frame.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, 4);
            if (m_CB != m_CF) {
                if (m_CB >= 0) {
                    Menu_Equip_L1_Draw_C(80, g, 2, m_CB, -1);
                }
                m_Wear_TS = m_CF;
                {
                    Menu_Equip_L1_Draw_S(EC_Canvas.m_BG_Graphics, 1);
                }
                Menu_Equip_L1_Draw_S(g, 2);
                m_CB = m_CF;
            }
            Menu_Equip_L1_Draw_C(80, g, 1, m_CF, m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }
        if (m_Menu_Step == 3) {
            int type = 1;
            Menu_Equip_L0_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Back();
            }
            return 1;
        }
        if (m_Menu_Step == 4) {
            int type = 0;
            Menu_Equip_L0_Draw_A1(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Next(m_CF);
            }
            return 1;
        }
        // Step 400 is set by Menu_Popup; this branch keeps the popup running until it sets the
        // return step.
        if (m_Menu_Step == 400) {
            Menu_Popup_Procedure(g, key);
            return 1;
        }
        return 0;
    }

    /**
     * Paints the equip screen's backdrop into m_Plane: coloured top and bottom bars, member
     * window, slot window at y 76 and detail window at y 148; then the slot rows at y 80 and the
     * slot details are drawn onto the background.
     */
    static void Menu_Equip_L1_Draw_T() {

        m_G.drawImage(m_Field, 0, 0, 0, 0, 240, 240);
        Draw_Window_B(m_G, -6, -4, 252, 24, 0xc04080c0, -1, 255);

        EC_Canvas.Draw_String(m_G, 12, 4, "装備", 0xffff00, 0);

        Draw_Window_B(m_G, 0, 20, 192, 56);
        {
            int ofs_x = 6, ofs_y = 24;
            Party.m_Member[m_Player].Draw_Face(m_G, ofs_x + Party.m_Member[m_Player].m_Location * 12, ofs_y, -1);
            Party.m_Member[m_Player].Draw_GM(m_G, ofs_x + 12 + 54, ofs_y);
        }
        Draw_Window_B(m_G, 0, 76, 228, 72);
        Draw_Window_B(m_G, 42, 148, 198, 72);
        Draw_Window_B(m_G, -6, 220, 252, 24, 0xc04080c0, -1, 255);

        EC_Canvas.m_BG_Graphics.drawImage(m_Plane, 0, 0, 0, 0, 240, 240);
        Menu_Equip_L1_Draw_C(80, EC_Canvas.m_BG_Graphics, 0, -1, -1);
        Menu_Equip_L1_Draw_S(EC_Canvas.m_BG_Graphics, 0);
    }

    /**
     * The same member-window slide as on the skill screen, while the slot and detail windows fade
     * in or out.
     */
    static void Menu_Equip_L0_Draw_A0(Graphics g, int type, int time) {

        if (type == 0 && time == 2) {
            EC_Canvas.Flip(g);

        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 20, 240, 200);
            {
                int ofs_x = 48 - ((48 * offset[type][time]) / offset_size), ofs_y = 20;
                int wide = 192, height = 56;

                Draw_Window_B(g, ofs_x, ofs_y, wide, height, 0xc0103080, -1, 255);

                ofs_x = ofs_x + 6;
                ofs_y = ofs_y + 4;
                Party.m_Member[m_Player].Draw_Face(g, ofs_x + Party.m_Member[m_Player].m_Location * 12, ofs_y, -1);
                Party.m_Member[m_Player].Draw_GM(g, ofs_x + 12 + 54, ofs_y);
            }
            {
                int alpha = param[type][time];
                if (alpha > 0) {
                    Draw_Window_B(g, 0, 76, 240, 72, 0xc0103080, -1, alpha);
                }
            }
            {
                int alpha = param[type][time];
                if (alpha > 0) {
                    Draw_Window_B(g, 42, 148, 198, 72, 0xc0103080, -1, alpha);
                }
            }
        }
    }

    /**
     * Morphs the slot screen into the item list screen (type 0) or back (type 1, which calls
     * EC_Canvas.Flip on its last frame). With ofs = 32*offset/6 the member window grows from 56 to
     * 72, 82 and then 88 pixels tall, and the slot window moves down by ofs while shrinking by
     * 48*offset/6 to 48, 32 and then 24 pixels, ending where the list screen draws those windows.
     */
    static void Menu_Equip_L0_Draw_A1(Graphics g, int type, int time) {
        if (type == 1 && time == 2) {
            EC_Canvas.Flip(g);
        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 20, 240, 200);

            {
                int ofs = (32 * offset[type][time]) / offset_size;
                Draw_Window_B(g, 0, 20, 192, 56 + ofs, 0xc0103080, -1, 255);

                int ofs_x = 6, ofs_y = 24;
                Party.m_Member[m_Player].Draw_Face(g, ofs_x + Party.m_Member[m_Player].m_Location * 12, ofs_y, -1);
                Party.m_Member[m_Player].Draw_GM(g, ofs_x + 12 + 54, ofs_y);

                Draw_Window_B(g, 0, 76 + ofs, 228, 72 - (48 * offset[type][time]) / offset_size, 0xc0103080, -1, 255);

                // Slide the selected slot row between its list position and the header row
                ofs_y = 80 + 16 * m_CF;
                // Example for slot 3, whose row starts at y 128: 128 + (-16*3)/6 = 120, then 128 -
                // 13 = 115, then 112 going in; the return uses offsets 3 and 1, giving 120 and 126
                // before the flip.
                ofs_y = ofs_y + ((112 - ofs_y) * offset[type][time]) / offset_size;
                Menu_Equip_L1_Draw_C(6, ofs_y, g, 0, m_CF);
            }
            {
                // 1 - type makes the detail window fade out while going in and fade in while
                // returning.
                int alpha = param[1 - type][time];
                if (alpha > 0) {
                    Draw_Window_B(g, 42, 148, 198, 72, 0xc0103080, -1, alpha);
                }
            }
        }
    }

    /**
     * Four slot rows starting at ofs_y, each drawn by the overload below with its slot icon; the
     * cursor starts 18 pixels in, leaving room for the icon.
     */
    static void Menu_Equip_L1_Draw_C(int ofs_y, Graphics g, int layer, int select, int anim) {
        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 6 + 12, ofs_y, 204, 16 * 3, layer);

            } else {
                Draw_PG(g, 6 + 12, ofs_y + 16 * select, 204, 16, layer);
            }
        }

        if (layer < 2) {
            for (int loop = 0; loop < 4; loop++) {
                if (select < 0 || select == loop) {
                    int ofs_x = 6, ofs_y2 = ofs_y + 16 * loop;
                    if (select == loop && anim >= 0) {
                        Draw_Cursor(g, ofs_x + 18, ofs_y2 + 2, 216 - 18, 12, anim);
                    }
                    Menu_Equip_L1_Draw_C(ofs_x, ofs_y2, g, 0, loop);
                }
            }
        }
    }

    /**
     * One slot row: icon 7 + select, then the item in that slot of m_Player, or the text for none
     * when the slot value is negative.
     */
    static void Menu_Equip_L1_Draw_C(int ofs_x, int ofs_y, Graphics g, int layer, int select) {
        if (layer != 0) {
            Draw_PG(g, ofs_x, ofs_y, 2222, 16, layer);
        }

        if (layer < 2) {
            EC_Canvas.Draw_Icon(g, ofs_x, ofs_y + 2, 7 + select);

            byte equip_num = Party.m_Member[m_Player].m_Equip[select];
            if (equip_num >= 0) {
                Party.m_Equip[equip_num].Draw_T0(g, ofs_x + 24, ofs_y + 2);
            } else {
                EC_Canvas.Draw_String(g, ofs_x + 24, ofs_y + 2, "無し", 0xE0E0E0, 0);
            }
        }
    }

    /**
     * Details of the item in the current slot at 48,152; an empty slot leaves the restored area
     * blank.
     */
    static void Menu_Equip_L1_Draw_S(Graphics g, int layer) {

        int ofs_x = 48, ofs_y = 152;
        int wide = 228, height = 64;

        if (layer != 0) {
            Draw_PG(g, ofs_x, ofs_y, wide, height, layer);
        }

        if (layer < 2) {
            byte equip_num = Party.m_Member[m_Player].m_Equip[m_Wear_TS];
            if (equip_num >= 0) {
                Party.m_Equip[equip_num].Draw_S0(g, ofs_x, ofs_y);
            }
        }
    }

    /**
     * Candidate list of positions in Party.m_Equip_Turn, not item numbers, so callers read
     * Party.m_Equip_Turn[m_List[i]]. At most 60 entries fit.
     */
    static int m_List[] = new int[60];
    static int m_List_N;

    /**
     * Collects each held item whose m_User mask has the member's bit and whose m_Part equals the
     * slot, and returns the list position of the item worn in that slot, or 0 when none of the
     * candidates is worn there. Example: member 2 uses mask 4. m_List_N holds the count
     * afterwards.
     */
    static int Equip_Pick_List(int member, int set) {

        byte equip_num = Party.m_Member[member].m_Equip[set];
        int selected = 0;

        int mask = 1 << member;
        m_List_N = 0;

        for (int loop = 0; loop < Party.m_Equip_Now; loop++) {

            byte number = Party.m_Equip_Turn[loop];
            short kind = Party.m_Equip[number].m_Number;

            if ((EC_Canvas.m_Equip[kind].m_User & mask) != 0) {
                if (EC_Canvas.m_Equip[kind].m_Part == set) {

                    if (equip_num != -1) {
                        if (number == equip_num) {
                            selected = m_List_N;
                        }
                    }
                    m_List[m_List_N] = loop;
                    m_List_N += 1;

                }
            }
        }

        return selected;
    }

    /**
     * Item list for the slot. Step 0 puts the cursor on the worn item and picks a top that keeps
     * it on a five-row page; m_CA at -1 makes the first input frame draw the full page.
     */
    static int Menu_Equip_L2(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            m_CF = Equip_Pick_List(m_Player, m_Wear_TS);
            m_CA = -1;
            m_CT = m_CF;
            // Example: eight candidates with the worn item at position 6 give top 8 - 5 = 3,
            // showing positions 3 to 7; five candidates or fewer start at 0.
            if (m_List_N <= 5) {
                m_CT = 0;
            } else if (m_CT > m_List_N - 5) {
                m_CT = m_List_N - 5;
            }
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
            }
            if (m_Menu_Back == 0) {
                Menu_Equip_L2_Draw();
            }
            m_Time = 0;
            m_Menu_Step += 1;
        }

        if (m_Menu_Step == 1) {
            Menu_Equip_L2_Draw_A0(g, 0, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;
            if (key == 16) {
                m_Time = 0;

                byte number = Party.m_Equip_Turn[m_List[m_CF]];
                byte player = Party.m_Equip[number].m_Owner;

                // An item worn by another member asks first: key 16 on the popup leads to step 8
                // and the other keys back to step 2, with the cursor starting on the second
                // answer.
                if (player >= 0 && player != m_Player) {
                    {
                        Menu_Popup(8, 2, "~" + player + " @3" + Party.m_Member[player].m_Name + "@_が装備中です|装備しますか？", "は　い", "いいえ", 1);
                    }
                    return 0;

                } else if (Party.m_Member[m_Player].Equip_Free(m_Wear_TS) != Party.m_Equip_Turn[m_List[m_CF]]) {

                    // Reached when Equip_Free's result for the slot differs from the chosen item:
                    // the chosen item is kept in the slot, and Make runs before the redraw so the
                    // shown values follow the change.
                    number = Party.m_Equip_Turn[m_List[m_CF]];

                    Party.m_Member[m_Player].Equip_Keep(m_Wear_TS, number);
                    Party.m_Member[m_Player].Make();
                    Menu_Equip_L2_Draw_U(g);
                    {
                        Menu_Popup(3, "装備を変更しました");
                    }
                    // A popup closing into step 3 plays the list's closing animation and returns
                    // to the slot screen.
                    return 0;
                } else {
                    // Reached when Equip_Free's result is the chosen item: nothing is kept again,
                    // and the popup reports the removal.
                    Party.m_Member[m_Player].Make();
                    Menu_Equip_L2_Draw_U(g);
                    {
                        Menu_Popup(3, "装備を解除しました");
                    }
                    return 0;
                }
            }
            if (key == 32 || key == 2) {
                m_Time = 0;
                m_Menu_Step = 3;
                return 1;
            }
            boolean cb = false;

            // Packed result as in the other lists: cursor in the low byte, top in the next.
            int next = EC_Canvas.Menu_Move_UD(key, m_CF, m_CT, 5, m_List_N);
            m_CF = next & 255;
            m_CT = (next >> 8) & 255;

            if (m_CA != m_CT) {
                Menu_Equip_L2_Draw_C(EC_Canvas.m_BG_Graphics, 1, -1, m_CT, -1);
                Menu_Equip_L2_Draw_C(g, 2, -1, 0, -1);
                cb = true;
                m_CA = m_CT;
                m_CB = m_CF;
            } else if (m_CB != m_CF) {
                if (m_CB >= 0) {
                    Menu_Equip_L2_Draw_C(g, 2, m_CB, m_CT, -1);
                }
                cb = true;
                m_CB = m_CF;
            }
            // On any cursor change the member area at y 74 is restored from m_Plane on the
            // background, Draw_EM redraws it for the hovered item, and only the 192x88 member
            // region is flipped; the help line follows the cursor.
            if (cb) {
                Draw_PG(EC_Canvas.m_BG_Graphics, 0, 74, 192, 32, 1);

                Party.m_Member[m_Player].Draw_EM(EC_Canvas.m_BG_Graphics, 12, 74, m_Wear_TS, Party.m_Equip_Turn[m_List[m_CF]]);
                EC_Canvas.Flip(g, 0, 20, 192, 88);
                Menu_Equip_L2_Draw_H(EC_Canvas.m_BG_Graphics, 1, m_CF);
                Menu_Equip_L2_Draw_H(g, 2, -1);
            }
            Menu_Equip_L2_Draw_C(g, 1, m_CF, m_CT, m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }

        if (m_Menu_Step == 3) {
            int type = 1;
            Menu_Equip_L2_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Back();
            }
            return 1;
        }

        // The question was answered with key 16; answer 1 returns to the list with nothing
        // changed.
        if (m_Menu_Step == 8) {
            m_Time = 0;
            int yes_no = Menu_Popup_Get();
            if (yes_no == 1) {
                m_Menu_Step = 2;
                return 1;
            }

            // Take the item away from its current owner and give it to this member
            int number = Party.m_Equip_Turn[m_List[m_CF]];
            int player = Party.m_Equip[number].m_Owner;

            // temp is the owner's result from Equip_Free; this member's slot is then freed and
            // given temp, and Make runs for both members so each shows its new values.
            int temp = Party.m_Member[player].Equip_Free(m_Wear_TS);
            Party.m_Member[m_Player].Equip_Free(m_Wear_TS);
            Party.m_Member[m_Player].Equip_Keep(m_Wear_TS, temp);
            Party.m_Member[player].Make();
            Party.m_Member[m_Player].Make();

            Menu_Equip_L2_Draw_U(g);
            {
                Menu_Popup(3, "装備を変更しました");
            }
            return 0;
        }

        if (m_Menu_Step == 400) {
            Menu_Popup_Procedure(g, key);
            return 1;
        }

        return 0;
    }

    /**
     * Paints the list screen's backdrop into m_Plane, while the member face, Draw_GM and Draw_EM
     * go straight onto the background, so a restore from m_Plane erases them; the cursor handling
     * restores and redraws that member area together.
     */
    static void Menu_Equip_L2_Draw() {
        m_G.drawImage(m_Field, 0, 0, 0, 0, 240, 240);

        Draw_Window_B(m_G, -6, -4, 252, 24, 0xc04080c0, -1, 255);
        EC_Canvas.Draw_String(m_G, 12, 4, "装備", 0xffff00, 0);

        Draw_Window_B(m_G, 0, 20, 192, 88);
        Draw_Window_B(m_G, 0, 108, 228, 24);
        Draw_Window_B(m_G, 0, 132, 234, 88);
        Draw_Window_B(m_G, -6, 220, 252, 24, 0xc04080c0, -1, 255);

        EC_Canvas.m_BG_Graphics.drawImage(m_Plane, 0, 0, 0, 0, 240, 240);

        {
            int ofs_x = 6, ofs_y = 24;
            Party.m_Member[m_Player].Draw_Face(EC_Canvas.m_BG_Graphics, ofs_x + Party.m_Member[m_Player].m_Location * 12, ofs_y, -1);
            Party.m_Member[m_Player].Draw_GM(EC_Canvas.m_BG_Graphics, ofs_x + 12 + 54, ofs_y);

            Party.m_Member[m_Player].Draw_EM(EC_Canvas.m_BG_Graphics, 12, 74, m_Wear_TS, Party.m_Equip_Turn[m_List[m_CF]]);
        }
        Menu_Equip_L1_Draw_C(6, 112, EC_Canvas.m_BG_Graphics, 0, m_Wear_TS);
        Menu_Equip_L2_Draw_C(EC_Canvas.m_BG_Graphics, 0, m_CF, m_CT, -1);
    }

    /**
     * Only the list window fades here; the other windows are drawn by Menu_Equip_L0_Draw_A1.
     */
    static void Menu_Equip_L2_Draw_A0(Graphics g, int type, int time) {

        if (type == 0 && time == 2) {
            EC_Canvas.Flip(g);
        } else {
            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 132, 234, 88);
            {
                int alpha = param[type][time];
                if (alpha > 0) {
                    Draw_Window_B(g, 0, 132, 234, 88, 0xc0103080, -1, alpha);
                }
            }
        }
    }

    /**
     * Five rows from y 136; an item worn by someone shows that member's small face at the left
     * edge. The bar sits at y = 136 + 80*top/N with height 400/N; example: eight candidates with
     * top 3 give y 166 and height 50.
     */
    static void Menu_Equip_L2_Draw_C(Graphics g, int layer, int select, int top, int anim) {

        if (layer != 0) {
            if (select < 0) {
                Draw_PG(g, 6, 136, 222, 80, layer);
            } else {
                Draw_PG(g, 6, 136 + (select - top) * 16, 216, 16, layer);
            }
        }

        if (layer < 2) {

            int index, wide = 216;
            int col, max, ofs_x, ofs_y;

            col = 0;

            max = m_List_N - top;
            if (max > 5) {
                max = 5;
            }

            for (int loop = 0; loop < max; loop++) {

                if (select < 0 || (select - top) == loop) {

                    ofs_x = 6 + col * (wide + 12);
                    ofs_y = 136 + loop * 16;

                    if ((select - top) == loop && anim >= 0) {
                        Draw_Cursor(g, ofs_x + 18, ofs_y + 2, wide - 18, 12, anim);
                    }

                    if (select >= 0) {
                        index = select;
                    } else {
                        index = top + loop;
                    }
                    byte n = Party.m_Equip_Turn[m_List[index]];
                    Party.m_Equip[n].Draw_T0(g, ofs_x + 12 + 12, ofs_y + 2);

                    if (Party.m_Equip[n].m_Owner >= 0) {
                        Party.m_Member[Party.m_Equip[n].m_Owner].Draw_Face_Small(g, ofs_x, ofs_y + 2, 12, 12);
                    }
                }
            }

            if (select < 0) {
                if (m_List_N > 5) {
                    {
                        int bar_x = 222;

                        Draw_PG(g, bar_x, 136, 6, 80, layer);

                        int bar_y = 136 + (80 * top) / m_List_N;
                        int bar_h = (80 * 5) / m_List_N;
                        g.setColor(Graphics.getColorOfRGB(255, 255, 255));
                        g.fillRect(bar_x + 1, bar_y, 4, bar_h);
                        g.setColor(Graphics.getColorOfRGB(0, 192, 192));
                        g.fillRect(bar_x + 2, bar_y + 1, 2, bar_h - 2);
                    }
                }
            }

        }
    }

    /**
     * Help for the candidate at list position select; with layer 2 select is not read.
     */
    static void Menu_Equip_L2_Draw_H(Graphics g, int layer, int select) {

        if (layer != 0) {
            Draw_PG(g, 0, 224, 240, 16, layer);
        }

        if (layer < 2) {
            short n = Party.m_Equip[Party.m_Equip_Turn[m_List[select]]].m_Number;
            EC_Canvas.Draw_String(g, 6, 226, EC_Canvas.m_Equip[n].m_Help, 0xFFFFFF, 0);
        }
    }

    /**
     * After an equipment change, repaints the slot row and the list page on the background and
     * copies the list area to the frame.
     */
    static void Menu_Equip_L2_Draw_U(Graphics g) {
        {
            Menu_Equip_L1_Draw_C(6, 112, EC_Canvas.m_BG_Graphics, 1, m_Wear_TS);
        }
        Menu_Equip_L2_Draw_C(EC_Canvas.m_BG_Graphics, 1, -1, m_CT, -1);
        Menu_Equip_L2_Draw_C(g, 2, -1, 0, -1);
    }

    /**
     * Levels: menu picks a member, menu + 1 shows the status, menu + 2 reuses the skill group
     * screen, and menu + 3, reached by key 16 there, goes straight back to it.
     */
    static int Menu_State(Graphics g, int key, int menu) {

        int ret = 1;

        if (m_Menu_Level == menu) {
            ret = Menu_T0(g, key);
        } else if (m_Menu_Level == menu + 1) {
            ret = Menu_State_L1(g, key);
            // Clearing m_Skip here, after Menu_T0 set it, keeps Menu_Skill_L1 at the next level
            // from jumping straight into a list.
            m_Skip = 0;
        } else if (m_Menu_Level == menu + 2) {
            ret = Menu_Skill_L1(g, key);
        } else if (m_Menu_Level == menu + 3) {
            Menu_Back();
        }
        return ret;
    }

    /**
     * Status page of one member: step 1 fades it in, key 16 pushes the skill group screen, and
     * keys 32 or 2 fade it out and go back. The cursor moves over six positions without being
     * drawn.
     */
    static int Menu_State_L1(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            // Member in the row chosen at the previous level.
            m_AC = Party.m_Member_Set[m_Menu_State[m_Menu_Level - 1][0]];
            m_CB = -1;
            if (m_Menu_Back != 0) {
                m_CF = m_Menu_State[m_Menu_Level][0];
            }
            Menu_State_L1_Draw_T();
            m_Time = 0;
            m_Menu_Step += 1;
        }

        if (m_Menu_Step == 1) {
            int type = 0;
            Menu_State_L1_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;
            if (key == 16) {
                Menu_Next(m_CF);
                return 1;
            }
            if (key == 32 || key == 2) {
                m_Time = 0;
                m_Menu_Step = 3;
                return 1;
            }
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, 6);
            if (m_CB != m_CF) {
                m_CB = m_CF;
            }

            {
                m_Time = (m_Time + 1) & 15;
            }
            return 1;
        }

        if (m_Menu_Step == 3) {
            int type = 1;
            Menu_State_L1_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Back();
            }
            return 1;
        }

        if (m_Menu_Step == 4) {
            if (key == 16) {
                m_Time = 0;
                m_Menu_Step = 3;
                return 1;
            }
            return 1;
        }
        return 0;
    }

    /**
     * Paints the status page into m_Plane: title, one large window with face, Draw_GM and Draw_GS
     * for m_AC, and a hint line in the bottom bar; the background then gets a copy.
     */
    static void Menu_State_L1_Draw_T() {

        m_G.drawImage(m_Field, 0, 0, 0, 0, 240, 240);

        EC_Canvas.Draw_String(m_G, 12, 4, "状態", 0xffff00, 0);

        EC_Canvas.Draw_String(m_G, 60, 6, "メンバーの現在の状態です", 0xFFFFFF, 0);

        Draw_Window_B(m_G, 0, 24, 240, 192);
        {
            int ofs_x = 8, ofs_y = 28;

            Party.m_Member[m_AC].Draw_Face(m_G, ofs_x, ofs_y, -1);
            Party.m_Member[m_AC].Draw_GM(m_G, ofs_x + 12 + 52, ofs_y);

            Party.m_Member[m_AC].Draw_GS(m_G, 6, 80);
        }
        Draw_Window_B(m_G, -6, 220, 252, 24, 0xc04080c0, -1, 255);

        EC_Canvas.Draw_String(m_G, 12, 222, "決定キーで表示を(特技)に切り替えます", 0xFFFFFF, 0);

        EC_Canvas.m_BG_Graphics.drawImage(m_Plane, 0, 0, 0, 0, 240, 240);
    }

    /**
     * Fades the status window in (type 0) or out (type 1) over the restored map.
     */
    static void Menu_State_L1_Draw_A0(Graphics g, int type, int time) {

        if (type == 0 && time == 2) {
            EC_Canvas.Flip(g);

        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;
            int param[][] = {{85, 170, 255}, {170, 85, 0}};

            Draw_FG(g, 0, 24, 240, 192);
            {
                int alpha = param[type][time];
                if (alpha > 0) {
                    Draw_Window_B(g, 0, 24, 240, 192, 0xc0103080, -1, alpha);
                }
            }
        }
    }

    /**
     * Formation command: one screen at level menu; the levels above it do nothing.
     */
    static int Menu_Array(Graphics g, int key, int menu) {

        int ret = 1;

        if (m_Menu_Level == menu) {
            ret = Menu_Array_L0(g, key);

        } else if (m_Menu_Level == menu + 1) {

        } else if (m_Menu_Level == menu + 2) {
        }

        return ret;
    }

    /**
     * Formation screen drawn over the command screen's member windows. The first key 16 marks a
     * slot (m_CA 1, m_CT that slot) and a second press acts on it; keys 32 or 2 cancel a mark or,
     * with none, go back.
     */
    static int Menu_Array_L0(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            m_CA = 0;
            // A return rebuilds the command screen with the chosen command highlighted; a fresh
            // entry starts on m_Player and goes to input without animation, because the member
            // windows are already on screen.
            if (m_Menu_Back == 1) {
                Menu_L0_Draw_T();
                int select = m_Menu_State[m_Menu_Level - 1][0];
                Menu_L0_Draw_C(EC_Canvas.m_BG_Graphics, 0, select, 0);
                m_CF = m_Menu_State[m_Menu_Level][0];
            } else {
                m_CF = m_Player;
            }
            Menu_T0_Draw_F(EC_Canvas.m_BG_Graphics, 1, -2, -1);
            m_Time = 0;

            if (m_Menu_Back == 0) {
                m_Menu_Step = 2;
            } else {
                m_Menu_Step += 1;
            }
        }

        if (m_Menu_Step == 1) {
            int type = 1;
            Menu_Array_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;
            if (key == 16) {
                if (m_CA == 0) {
                    m_CA = 1;
                    m_CT = m_CF;

                    int info_x = 48, info_y = 20;
                    int ofs_x = info_x, ofs_y = info_y + 4 + m_CT * 56;
                    {
                        // The mark goes into the background as a still cursor frame;
                        // Menu_Array_Draw_F draws it again on the frame while m_CA is 1.
                        Draw_Cursor_A(EC_Canvas.m_BG_Graphics, ofs_x, ofs_y + 2, 0);
                    }
                } else if (m_CA == 1) {
                    // Same member picked twice toggles front/back row, otherwise swap the two
                    if (m_CF == m_CT) {
                        byte temp = Party.m_Member_Set[m_CT];
                        Party.m_Member[temp].m_Location = 1 - Party.m_Member[temp].m_Location;
                    } else {
                        byte temp = Party.m_Member_Set[m_CT];
                        Party.m_Member_Set[m_CT] = Party.m_Member_Set[m_CF];
                        Party.m_Member_Set[m_CF] = temp;
                    }
                    {
                        // Both the background and the frame get the new order or row.
                        Menu_L0_Draw_S(EC_Canvas.m_BG_Graphics, 1);
                    }
                    Menu_L0_Draw_S(g, 2);
                    m_CA = 0;
                }
                return 1;
            }
            if (key == 32 || key == 2) {
                if (m_CA == 0) {
                    Menu_T0_Draw_F(EC_Canvas.m_BG_Graphics, 1, -1, -1);
                    Menu_T0_Draw_F(g, 2, -1, -1);
                    Menu_Back();
                } else if (m_CA == 1) {
                    // Cancelling erases the mark from the background and redraws that member; the
                    // frame is flipped there only when the cursor is elsewhere, because otherwise
                    // this frame's cursor redraw repaints that row anyway.
                    int info_x = 48, info_y = 20;
                    int ofs_x = info_x, ofs_y = info_y + 4 + m_CT * 56;
                    Draw_PG(EC_Canvas.m_BG_Graphics, ofs_x, ofs_y + 2, 12, 12, 1);
                    Menu_L0_Draw_F(ofs_x + 6, ofs_y, EC_Canvas.m_BG_Graphics, m_CT, -1);
                    if (m_CT != m_CF) {
                        EC_Canvas.Flip(g, ofs_x, ofs_y + 2, 12, 12);
                    }
                    m_CA = 0;
                }
                return 1;
            }

            int member = Party.m_Member_Max;
            if (member > 3) {
                member = 3;
            }
            // Moves over at most the first three slots, and m_Player follows the row.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, member);
            if (m_CB != m_CF) {
                if (m_CB >= 0) {
                    Menu_Array_Draw_F(g, 2, m_CB, -2);
                }
                m_CB = m_CF;
            }

            m_Player = m_CF;
            Menu_Array_Draw_F(g, 1, m_CF, m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }

        if (m_Menu_Step == 4) {
            int type = 0;
            Menu_Array_Draw_A0(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                Menu_Next(m_CF);
            }
            return 1;
        }

        return 1;
    }

    /**
     * Formation transition; type 1 calls EC_Canvas.Flip on its last frame. Member windows narrow
     * from 192 pixels and move left while the faces slide toward x 6. Example, type 0: width 192 -
     * 132*3/6 = 126 at x 24, then 82 at x 8, then 60 at x 0.
     */
    static void Menu_Array_Draw_A0(Graphics g, int type, int time) {

        if (type == 1 && time == 2) {
            EC_Canvas.Flip(g);
        } else {

            int offset[][] = {{3, 5, 6}, {3, 1, 0}};
            int offset_size = 6;

            Draw_FG(g, 0, 20, 240, 200);
            {
                int ofs = ((48 * offset[1 - type][time]) / offset_size);
                if (ofs > 0) {
                    Draw_Window_B(g, -48 + ofs, 20, 48, 152);
                }
            }
            int info_x = 48, info_y = 20;
            for (int loop = 0; loop < 3; loop++) {

                if (Party.m_Member_Set[loop] != -1) {

                    int ofs_y = info_y + loop * 56;

                    {
                        int wide = 192 - 132 * offset[type][time] / offset_size;
                        int height = 56;
                        {
                            Draw_Window_B(g, info_x - 48 * offset[type][time] / offset_size, ofs_y, wide, height, 0xc0103080, -1, 255);
                        }
                    }

                    byte player = Party.m_Member_Set[loop];
                    {
                        int temp = 54 + Party.m_Member[player].m_Location * 12;

                        // Face x moves from its slot position toward 6; with location 0: 54 -
                        // (48*3)/6 = 30, then 54 - 40 = 14, then 6.
                        temp = temp - ((temp - 6) * offset[type][time]) / offset_size;

                        Party.m_Member[player].Draw_Face(g, temp, ofs_y + 4, 0);
                    }

                }
            }
        }
    }

    /**
     * Face column of each slot, 66 pixels wide. Without a mark the selected row gets the blinking
     * cursor; with a mark that row shows a still cursor, and when the cursor is on the marked row
     * the blinking one sits 8 pixels lower.
     */
    static void Menu_Array_Draw_F(Graphics g, int layer, int select, int time) {
        if (layer != 0) {
            int member = Party.m_Member_Max;
            if (member > 3) {
                member = 3;
            }
            for (int loop = 0; loop < member; loop++) {
                if (select < 0 || loop == select) {
                    int info_x = 48, info_y = 20;
                    Draw_PG(g, info_x, info_y + loop * 56, 66, 56, layer);
                }
            }
        }

        if (layer < 2) {
            int member = Party.m_Member_Max;
            if (member > 3) {
                member = 3;
            }
            for (int loop = 0; loop < member; loop++) {
                if (select < 0 || loop == select) {

                    int info_x = 48, info_y = 24;
                    int ofs_x = info_x, ofs_y = info_y + loop * 56;
                    int wide = 48, height = 48;

                    Menu_L0_Draw_F(ofs_x + 6, ofs_y, g, loop, time);

                    if (m_CA == 0) {
                        if (select == loop && time >= 0) {
                            Draw_Cursor_A(g, ofs_x, ofs_y + 2, time);
                        }
                    } else if (m_CA == 1) {
                        if (loop == m_CT) {
                            Draw_Cursor_A(g, ofs_x, ofs_y + 2, 0);

                            if (select == loop && time >= 0) {
                                Draw_Cursor_A(g, ofs_x, ofs_y + 2 + 8, time);
                            }
                        } else if (select == loop && time >= 0) {
                            Draw_Cursor_A(g, ofs_x, ofs_y + 2, time);
                        }
                    }
                }
            }
        }
    }

    /**
     * Repaints the map, a window and its title straight onto the frame on every call, and only key
     * 32 goes back. Menu_Guide and Menu_Tweak work the same way with their own titles.
     */
    static int Menu_Logic(Graphics g, int key) {

        g.drawImage(m_Field, 0, 0, 0, 0, 240, 240);

        Draw_Window(g, 0, 0, 240, 240);
        Draw_Window(g, 0, 0, 48, 24);

        EC_Canvas.Draw_String(g, 12, 6, "作戦", 0xFFFFFF, 0);

        if (key == 32) {
            Menu_Back();
            return 1;
        }
        m_Time = (m_Time + 1) & 15;
        return 1;
    }

    static int Menu_Guide(Graphics g, int key) {

        g.drawImage(m_Field, 0, 0, 0, 0, 240, 240);

        Draw_Window(g, 0, 0, 240, 240);
        Draw_Window(g, 0, 0, 48, 24);

        EC_Canvas.Draw_String(g, 12, 6, "図鑑", 0xFFFFFF, 0);

        if (key == 32) {
            Menu_Back();
            return 1;
        }
        m_Time = (m_Time + 1) & 15;
        return 1;
    }

    static int Menu_Tweak(Graphics g, int key) {

        g.drawImage(m_Field, 0, 0, 0, 0, 240, 240);

        Draw_Window(g, 0, 0, 240, 240);
        Draw_Window(g, 0, 0, 48, 24);

        EC_Canvas.Draw_String(g, 12, 6, "設定", 0xFFFFFF, 0);

        if (key == 32) {
            Menu_Back();
            return 1;
        }
        m_Time = (m_Time + 1) & 15;
        return 1;
    }

    /**
     * Save command: step 0 opens a message popup that closes into step 1, which calls Party.Save
     * and goes back, so the save runs after the message is dismissed. Returning 0 lets Update
     * start the popup within the same frame.
     */
    static int Menu_Store(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            {
                Menu_Popup(1, "@3記録しました@_");
            }
            return 0;
        }

        if (m_Menu_Step == 1) {

            Party.Save();

            Menu_Back();
            return 1;
        }

        if (m_Menu_Step == 400) {
            Menu_Popup_Procedure(g, key);
            return 1;
        }

        return 0;
    }

    /**
     * Member pick shared by the skill, equip and status commands. A fresh entry continues from the
     * command screen without animation, while a return from a deeper level rebuilds that screen
     * and plays Menu_L0_Draw_A1 in reverse. Key 16 plays the forward transition and pushes the
     * next level with m_Skip set.
     */
    static int Menu_T0(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            if (m_Menu_Back == 1) {
                Menu_L0_Draw_T();
                int select = m_Menu_State[m_Menu_Level - 1][0];
                Menu_L0_Draw_C(EC_Canvas.m_BG_Graphics, 0, select, 0);
                m_CF = m_Menu_State[m_Menu_Level][0];
            } else {
                m_CF = m_Player;
            }
            Menu_T0_Draw_F(EC_Canvas.m_BG_Graphics, 1, -2, -1);
            m_Time = 0;

            if (m_Menu_Back == 0) {
                m_Menu_Step = 2;
            } else {
                m_Menu_Step += 1;
            }
        }

        if (m_Menu_Step == 1) {
            int type = 1;
            Menu_L0_Draw_A1(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Time = 0;
                m_Menu_Step += 1;
            }
            return 1;
        }

        if (m_Menu_Step == 2) {
            m_Menu_Back = 0;
            if (key == 16) {
                if (m_Action == 1) {
                    m_Skip = 1;
                }
                // From here m_Player is the member id stored in the chosen slot, masked with 0x1f,
                // rather than the row.
                m_Player = Party.m_Member_Set[m_CF] & 0x1f;
                m_Time = 0;
                m_Menu_Step = 4;
                return 1;
            }
            if (key == 32 || key == 2) {
                Menu_T0_Draw_F(EC_Canvas.m_BG_Graphics, 1, -1, -1);
                Menu_T0_Draw_F(g, 2, -1, -1);
                Menu_Back();
                return 1;
            }

            int member = Party.m_Member_Max;
            if (member > 3) {
                member = 3;
            }
            // At most three rows, and fewer when the party is smaller; while browsing, m_Player
            // follows the row.
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, member);
            if (m_CB != m_CF) {
                if (m_CB >= 0) {
                    Menu_T0_Draw_F(g, 2, m_CB, -2);
                }
                m_CB = m_CF;
            }

            m_Player = m_CF;
            Menu_T0_Draw_F(g, 1, m_CF, m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }

        if (m_Menu_Step == 4) {
            int type = 0;
            Menu_L0_Draw_A1(g, type, m_Time);
            m_Time += 1;
            if (m_Time >= 3) {
                m_Skip = 1;
                Menu_Next(m_CF);
            }
            return 1;
        }

        return 1;
    }

    /**
     * Face column of each slot, 64 pixels wide, with the blinking cursor on select when time is
     * 0..15; a negative time draws no cursor.
     */
    static void Menu_T0_Draw_F(Graphics g, int layer, int select, int time) {
        if (layer != 0) {
            int member = Party.m_Member_Max;
            if (member > 3) {
                member = 3;
            }

            for (int loop = 0; loop < member; loop++) {
                if (select < 0 || loop == select) {
                    int info_x = 48, info_y = 20;
                    Draw_PG(g, info_x, info_y + loop * 56, 66 - 2, 56, layer);
                }
            }
        }

        if (layer < 2) {

            int member = Party.m_Member_Max;
            if (member > 3) {
                member = 3;
            }

            for (int loop = 0; loop < member; loop++) {
                if (select < 0 || loop == select) {

                    int info_x = 48, info_y = 24;
                    int ofs_x = info_x, ofs_y = info_y + loop * 56;
                    int wide = 48, height = 48;

                    Menu_L0_Draw_F(ofs_x + 6, ofs_y, g, loop, time);

                    if (select == loop && time >= 0) {
                        Draw_Cursor_A(g, ofs_x, ofs_y + 2, time);
                    }
                }
            }
        }
    }

    /**
     * Member pick after a skill: starts on row 0 over a freshly rebuilt command screen and moves
     * over three rows.
     */
    static int Menu_T1(Graphics g, int key) {

        if (m_Menu_Step == 0) {
            m_CB = -1;
            m_CF = 0;
            Menu_L0_Draw_T();
            Menu_T0_Draw_F(EC_Canvas.m_BG_Graphics, 1, -1, -2);
            EC_Canvas.Flip(g);
            m_Menu_Step += 1;
        }

        if (m_Menu_Step == 1) {
            m_Menu_Back = 0;
            if (key == 16) {
                Menu_Next(m_CF);
                return 1;
            }
            if (key == 32 || key == 2) {
                Menu_Back();
                return 1;
            }

            // Keeping the old row before the move lets a change repaint it without its cursor.
            m_CB = m_CF;
            m_CF = EC_Canvas.Menu_Move_UD(key, m_CF, 3);

            if (m_CB != m_CF) {
                Menu_T0_Draw_F(g, 2, m_CB, -2);
            }
            Menu_T0_Draw_F(g, 1, m_CF, m_Time);
            m_Time = (m_Time + 1) & 15;
            return 1;
        }
        return 0;
    }

    /**
     * Popup state: the return steps for the two outcomes, message text and geometry, line layout,
     * answer texts and cursor, and m_Pop_Back, which selects the return step.
     */
    static int m_Pop_R_MS, m_Pop_A_MS;
    static String m_Pop_Code;
    static int m_Pop_Step, m_Pop_Time;
    static int m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H;
    static int m_Pop_Type;
    /**
     * The message's characters copied from its string; a message must fit in 1024 characters and
     * in at most 8 lines, each stored as offset, length and width in half-width units.
     */
    static char m_Pop_Base[] = new char[1024];
    static char m_Pop_Work[] = new char[1024];
    static int m_Pop_CD_O[] = new int[8];
    static int m_Pop_CD_L[] = new int[8];
    static int m_Pop_CD_W[] = new int[8];
    static int m_Pop_CD_N;
    static String m_Pop_AW_S[] = new String[4];
    static int m_Pop_AW_N;
    static int m_Pop_CF;
    static int m_Pop_Back;

    /**
     * Message-only popup. r_ms is the menu step set when it closes. Setting m_Menu_Step to 400
     * hands the next frames to Menu_Popup_Procedure, which the caller's step-400 branch must call.
     */
    static void Menu_Popup(int r_ms, String str) {
        m_Pop_Type = 0;
        m_Pop_R_MS = r_ms;

        Menu_Popup_Make(str);
        // The window is 6 pixels per half-width unit plus 24 wide and 16 pixels per line plus 8
        // tall, centred on the 240x240 screen. Example: one line of six full-width characters
        // between colour codes counts 12 units, giving a 96x24 window at 72,108.
        m_Pop_WR_W = m_Pop_WR_W * 6 + 6 * 4;
        m_Pop_WR_H = 4 + m_Pop_CD_N * 16 + 4;

        m_Pop_WR_X = (240 - m_Pop_WR_W) / 2;
        m_Pop_WR_Y = (240 - m_Pop_WR_H) / 2;
        m_Pop_Step = 0;
        m_Menu_Step = 400;
    }

    /**
     * Question popup with two answers. a_ms is the step set when key 16 closes it, r_ms the step
     * for keys 32 or 2. cf is the answer the cursor starts on, read back with Menu_Popup_Get.
     */
    static void Menu_Popup(int a_ms, int r_ms, String str, String a1, String a2, int cf) {
        m_Pop_Type = 1;
        m_Pop_A_MS = a_ms;
        m_Pop_R_MS = r_ms;

        Menu_Popup_Make(str);
        m_Pop_AW_S[0] = a1;
        m_Pop_AW_S[1] = a2;
        m_Pop_AW_N = 2;
        m_Pop_CF = cf;
        // The same sizing with two answer rows of 16 pixels and 4 more pixels of margin.
        m_Pop_WR_W = m_Pop_WR_W * 6 + 6 * 4;
        m_Pop_WR_H = 4 + m_Pop_CD_N * 16 + 4 + 16 * m_Pop_AW_N + 4;

        m_Pop_WR_X = (240 - m_Pop_WR_W) / 2;
        m_Pop_WR_Y = (240 - m_Pop_WR_H) / 2;
        m_Pop_Step = 0;
        m_Menu_Step = 400;
    }

    // Splits the message into lines at '|'; '@' takes the next char as a colour code.
    // Widths are counted in half-width units.
    static void Menu_Popup_Make(String str) {

        int length = str.length();

        str.getChars(0, length, m_Pop_Base, 0);

        m_Pop_CD_N = 0;
        m_Pop_WR_W = 0;

        int code_offset = 0;
        int code_wide = 0;
        int loop = 0;

        for (; loop < length; loop++) {

            // ASCII and half-width katakana count 1 unit and every other character 2. '@' and the
            // character after it count nothing, while '~' and its digit count 1 each, matching the
            // 12 pixels the face takes in Menu_Popup_Draw_U.
            if (m_Pop_Base[loop] >= 0x00 && m_Pop_Base[loop] <= 0x7f
                    || m_Pop_Base[loop] >= 0xff61 && m_Pop_Base[loop] <= 0xff9f) {

                if (m_Pop_Base[loop] == '|') {
                    m_Pop_CD_O[m_Pop_CD_N] = code_offset;
                    m_Pop_CD_L[m_Pop_CD_N] = loop - code_offset;
                    m_Pop_CD_W[m_Pop_CD_N] = code_wide;
                    m_Pop_CD_N += 1;
                    if (code_wide > m_Pop_WR_W) {
                        m_Pop_WR_W = code_wide;
                    }
                    code_offset = loop + 1;
                    code_wide = 0;

                } else if (m_Pop_Base[loop] == '@') {
                    loop += 1;

                } else {
                    code_wide += 1;
                }

            } else {
                code_wide += 2;
            }
        }

        // A last line is kept only when it has characters and width, so a message ending in '|'
        // gets no empty final line.
        if (loop - code_offset > 0 && code_wide > 0) {

            m_Pop_CD_O[m_Pop_CD_N] = code_offset;
            m_Pop_CD_L[m_Pop_CD_N] = loop - code_offset;
            m_Pop_CD_W[m_Pop_CD_N] = code_wide;
            m_Pop_CD_N += 1;
            if (code_wide > m_Pop_WR_W) {
                m_Pop_WR_W = code_wide;
            }
        }
    }

    /**
     * Eight RGB colours selected by the digit after '@'; index 7, white, is the default.
     */
    static int m_MPDCT[] = {
        0x000000, 0xff0000, 0x00ff00, 0xffff00,
        0x0000ff, 0xff00ff, 0x00ffff, 0xffffff
    };

    static void Menu_Popup_Draw_U(Graphics g) {

        int sjis_color = 7;

        for (int loop = 0; loop < m_Pop_CD_N; loop++) {

            int code_x, code_y;

            code_x = (240 - (m_Pop_CD_W[loop] * 6)) / 2;
            code_y = m_Pop_WR_Y + 4 + 16 * loop;

            int code_o = m_Pop_CD_O[loop];
            int code_l = m_Pop_CD_L[loop];

            for (int para = code_o; para < code_o + code_l; para++) {

                if (m_Pop_Base[para] >= 0x00 && m_Pop_Base[para] <= 0x7f
                        || m_Pop_Base[para] >= 0xff61 && m_Pop_Base[para] <= 0xff9f) {

                    if (m_Pop_Base[para] == '@') {
                        para += 1;

                        if (m_Pop_Base[para] == '_') {
                            sjis_color = 7;
                        } else {
                            sjis_color = m_Pop_Base[para] - '0';
                        }
                    } else if (m_Pop_Base[para] == '~') {
                        para += 1;

                        if (m_Pop_Base[para] == '_') {
                            sjis_color = 7;
                        } else {
                            sjis_color = m_Pop_Base[para] - '0';
                        }

                        Party.m_Member[sjis_color].Draw_Face_Small(g, code_x, code_y + 2, 12, 12);
                        code_x += 12;
                    } else {
                        {
                            g.setColor(Graphics.getColorOfRGB(0, 0, 0));
                            cl.Draw_Character(g, code_x + 1, code_y + 2, m_Pop_Base, para, 1);
                            g.setColor(Graphics.getColorOfRGB((m_MPDCT[sjis_color] >> 16) & 255, (m_MPDCT[sjis_color] >> 8) & 255, m_MPDCT[sjis_color] & 255));
                            cl.Draw_Character(g, code_x + 0, code_y + 2, m_Pop_Base, para, 1);
                        }
                        code_x = code_x + 6;
                    }

                } else {
                    {
                        g.setColor(Graphics.getColorOfRGB(0, 0, 0));
                        cl.Draw_Character(g, code_x + 1, code_y + 2, m_Pop_Base, para, 1);
                        g.setColor(Graphics.getColorOfRGB((m_MPDCT[sjis_color] >> 16) & 255, (m_MPDCT[sjis_color] >> 8) & 255, m_MPDCT[sjis_color] & 255));
                        cl.Draw_Character(g, code_x + 0, code_y + 2, m_Pop_Base, para, 1);
                    }
                    code_x = code_x + 12;
                }
            }
        }
    }

    /**
     * Answer index the cursor was on when the question popup closed.
     */
    static int Menu_Popup_Get() {

        return m_Pop_CF;
    }

    /**
     * Answer rows start just below the message lines. The area is flipped first to clear the
     * previous frame's cursor, then each answer is centred, with a cursor 12 pixels wider than the
     * text on select.
     */
    static void Menu_Popup_Draw_D(Graphics g, int select, int time) {

        int ar_x, ar_y, ar_w, ar_h;

        ar_x = 0;
        ar_y = m_Pop_WR_Y + 4 + m_Pop_CD_N * 16 + 4;
        ar_w = Ground_Menu.m_Pop_WR_W;
        ar_h = m_Pop_AW_N * 16;

        ar_x = (240 - ar_w) / 2;

        EC_Canvas.Flip(g, ar_x, ar_y, ar_w, ar_h);

        for (int loop = 0; loop < m_Pop_AW_N; loop++) {

            int select_w = cl.Get_Length(m_Pop_AW_S[loop]) * 6;
            int select_x = (240 - select_w) / 2;
            int select_y = ar_y + 16 * loop;

            if (select >= 0) {
                if (loop == select) {

                    Draw_Cursor(g, select_x - 6, select_y + 2, select_w + 12, 12, time);
                }
            }

            EC_Canvas.Draw_String(g, select_x, select_y + 2, m_Pop_AW_S[loop], 0xFFFFFF, 0);
        }
    }

    /**
     * Runs one popup frame. Step 0 snapshots the background into m_Stack, darkens it with black at
     * alpha 128 and paints the window and text into it; step 1 fades the window in over two frames
     * and flips its area on the third; step 2 waits for keys; step 3 fades it out; step 4 flips
     * and sets m_Menu_Step to a_ms after key 16 on a question and to r_ms otherwise.
     */
    static void Menu_Popup_Procedure(Graphics g, int key) {

        int param[][] = {{85, 170, 255}, {170, 85, 0}};

        if (m_Pop_Step == 0) {

            m_B.drawImage(EC_Canvas.m_BG_Image, 0, 0, 0, 0, 240, 240);
            {
                EC_Canvas.m_BG_Graphics.setColor(Graphics.getColorOfRGB(0, 0, 0, 128));
                EC_Canvas.m_BG_Graphics.fillRect(0, 0, 240, 240);
            }
            EC_Canvas.Flip(g);

            m_Pop_Time = 0;
            m_Pop_Step += 1;

            Draw_Window_B(EC_Canvas.m_BG_Graphics, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H);
            Menu_Popup_Draw_U(EC_Canvas.m_BG_Graphics);
        }

        if (m_Pop_Step == 1) {

            if (m_Pop_Time < 2) {

                // During the fade-in the window area is rebuilt from the snapshot each frame,
                // darkened, and framed at alpha 85 and then 170.
                g.drawImage(m_Stack, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H);
                {
                    g.setColor(Graphics.getColorOfRGB(0, 0, 0, 128));
                    g.fillRect(m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H);
                }
                Draw_Window_B(g, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H, param[0][m_Pop_Time]);
            }

            m_Pop_Time += 1;
            if (m_Pop_Time >= 3) {

                EC_Canvas.Flip(g, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H);

                m_Pop_Time = 0;
                m_Pop_Step += 1;
            }
        }

        if (m_Pop_Step == 2) {
            // A message popup returns r_ms whichever key closes it.
            if (m_Pop_Type == 0) {
                if (key == 16 || key == 32 || key == 2) {

                    // Restoring the plain snapshot before the fade-out means step 3 fades over the
                    // undarkened screen.
                    EC_Canvas.m_BG_Graphics.drawImage(m_Stack, 0, 0, 0, 0, 240, 240);

                    m_Pop_Back = 1;

                    m_Pop_Time = 0;
                    m_Pop_Step += 1;
                    return;
                }
            } else if (m_Pop_Type == 1) {

                m_Pop_CF = EC_Canvas.Menu_Move_UD(key, m_Pop_CF, m_Pop_AW_N);
                Menu_Popup_Draw_D(g, m_Pop_CF, m_Pop_Time);

                if (key == 16 || key == 32 || key == 2) {

                    EC_Canvas.m_BG_Graphics.drawImage(m_Stack, 0, 0, 0, 0, 240, 240);

                    // Key 16 accepts and selects a_ms; keys 32 or 2 select r_ms.
                    if (key == 16) {
                        m_Pop_Back = 0;
                    } else {
                        m_Pop_Back = 1;
                    }

                    m_Pop_Time = 0;
                    m_Pop_Step += 1;
                    return;
                }

                m_Pop_Time = (m_Pop_Time + 1) & 15;
            }
        }

        if (m_Pop_Step == 3) {
            {
                g.drawImage(EC_Canvas.m_BG_Image, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H);
                {
                    g.setColor(Graphics.getColorOfRGB(0, 0, 0, 128));
                    g.fillRect(m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H);
                }
            }
            if (m_Pop_Time < 2) {
                Draw_Window_B(g, m_Pop_WR_X, m_Pop_WR_Y, m_Pop_WR_W, m_Pop_WR_H, param[1][m_Pop_Time]);
            }
            m_Pop_Time += 1;
            if (m_Pop_Time >= 3) {

                m_Pop_Time = 0;
                m_Pop_Step += 1;
                return;
            }
        }

        if (m_Pop_Step == 4) {

            EC_Canvas.Flip(g);

            if (m_Pop_Back == 0) {
                m_Menu_Step = m_Pop_A_MS;
            } else {
                m_Menu_Step = m_Pop_R_MS;
            }
        }
    }

    /**
     * Plain window used by Menu_Logic, Menu_Guide and Menu_Tweak: the inner area is filled through
     * EC_Canvas.Fill_Gradation with the same colour at both ends, plus a white one-pixel line near
     * the top.
     */
    static void Draw_Window(Graphics g, int ofs_x, int ofs_y, int wide, int height) {

        EC_Canvas.Fill_Gradation(g, ofs_x + 3, ofs_y + 3, wide - 6, height - 6, 1, 0xc04060c0, 0xc04060c0);

        g.setColor(Graphics.getColorOfRGB(255, 255, 255));
        g.fillRect(ofs_x + 1, ofs_y + 2, wide - 2, 1);
    }

    /**
     * Defaults: fill 0xc0103080, frame -1 (white at full alpha) and alpha scale 255.
     */
    static void Draw_Window_B(Graphics g, int ofs_x, int ofs_y, int wide, int height) {
        Draw_Window_B(g, ofs_x, ofs_y, wide, height, 0xc0103080, -1, 255);
    }

    static void Draw_Window_B(Graphics g, int ofs_x, int ofs_y, int wide, int height, int param) {
        Draw_Window_B(g, ofs_x, ofs_y, wide, height, 0xc0103080, -1, param);
    }

    // param1 is the fill colour, param2 the frame colour (both ARGB); param scales their alpha.
    static void Draw_Window_B(Graphics g, int ofs_x, int ofs_y, int wide, int height, int param1, int param2, int param) {

        int temp;

        // Alpha scaling is new = old*param/255. Example: the default fill's alpha 192 becomes 128
        // at param 170 and 64 at 85, and the frame's 255 becomes 170 or 85. Only an alpha of 255
        // uses the colour call without alpha.
        temp = (((param2 >> 24) & 255) * param) / 255;
        param2 = (temp << 24) | (param2 &
                0xffffff);

        if (temp == 255) {
            g.setColor(Graphics.getColorOfRGB((param2 >> 16) & 255, (param2 >> 8) & 255, param2 & 255));
        } else {
            g.setColor(Graphics.getColorOfRGB((param2 >> 16) & 255, (param2 >> 8) & 255, param2 & 255, ((param2 >> 24) & 255)));
        }

        // A window 10 pixels or smaller in either direction gets no frame or fill, since the rows
        // inset 5 pixels on each side would have no width.
        if (wide > 10 && height > 10) {
            {
                g.fillRect(ofs_x + 5, ofs_y + 1, wide - 5 * 2, 1);
                g.fillRect(ofs_x + 5, ofs_y + height - 2, wide - 5 * 2, 1);

                g.fillRect(ofs_x + 3, ofs_y + 2, 2, 1);
                g.fillRect(ofs_x + wide - 5, ofs_y + 2, 2, 1);
                g.fillRect(ofs_x + 3, ofs_y + height - 3, 2, 1);
                g.fillRect(ofs_x + wide - 5, ofs_y + height - 3, 2, 1);

                g.fillRect(ofs_x + 1, ofs_y + 5, 1, height - 5 * 2);
                g.fillRect(ofs_x + wide - 2, ofs_y + 5, 1, height - 5 * 2);

                g.fillRect(ofs_x + 2, ofs_y + 3, 1, 2);
                g.fillRect(ofs_x + wide - 3, ofs_y + 3, 1, 2);
                g.fillRect(ofs_x + 2, ofs_y + height - 5, 1, 2);
                g.fillRect(ofs_x + wide - 3, ofs_y + height - 5, 1, 2);
            }
        }

        temp = (((param1 >> 24) & 255) * param) / 255;
        param1 = (temp << 24) | (param1 &
                0xffffff);

        if (temp == 255) {
            g.setColor(Graphics.getColorOfRGB((param1 >> 16) & 255, (param1 >> 8) & 255, param1 & 255));
        } else {
            g.setColor(Graphics.getColorOfRGB((param1 >> 16) & 255, (param1 >> 8) & 255, param1 & 255, ((param1 >> 24) & 255)));
        }

        if (wide > 10 && height > 10) {
            {
                g.fillRect(ofs_x + 5, ofs_y + 2, wide - 5 * 2, 1);
                g.fillRect(ofs_x + 5, ofs_y + height - 3, wide - 5 * 2, 1);

                g.fillRect(ofs_x + 3, ofs_y + 3, wide - 3 * 2, 2);
                g.fillRect(ofs_x + 3, ofs_y + height - 5, wide - 3 * 2, 2);

                g.fillRect(ofs_x + 2, ofs_y + 5, wide - 2 * 2, height - 5 * 2);
            }
        }

        // The dark outer edge, black at alpha 96, is drawn only at full opacity, so windows that
        // are fading have none.
        if (param == 255) {

            g.setColor(Graphics.getColorOfRGB(0, 0, 0, 96));

            if (wide > 10 && height > 10) {
                {
                    g.fillRect(ofs_x + 5, ofs_y + 0, wide - 5 * 2, 1);
                    g.fillRect(ofs_x + 5, ofs_y + height - 1, wide - 5 * 2, 1);

                    g.fillRect(ofs_x + 3, ofs_y + 1, 2, 1);
                    g.fillRect(ofs_x + wide - 5, ofs_y + 1, 2, 1);
                    g.fillRect(ofs_x + 3, ofs_y + height - 2, 2, 1);
                    g.fillRect(ofs_x + wide - 5, ofs_y + height - 2, 2, 1);

                    g.fillRect(ofs_x + 0, ofs_y + 5, 1, height - 5 * 2);
                    g.fillRect(ofs_x + wide - 1, ofs_y + 5, 1, height - 5 * 2);

                    g.fillRect(ofs_x + 1, ofs_y + 3, 1, 2);
                    g.fillRect(ofs_x + wide - 2, ofs_y + 3, 1, 2);
                    g.fillRect(ofs_x + 1, ofs_y + height - 5, 1, 2);
                    g.fillRect(ofs_x + wide - 2, ofs_y + height - 5, 1, 2);

                    g.fillRect(ofs_x + 2, ofs_y + 2, 1, 1);
                    g.fillRect(ofs_x + wide - 3, ofs_y + 2, 1, 1);
                    g.fillRect(ofs_x + 2, ofs_y + height - 3, 1, 1);
                    g.fillRect(ofs_x + wide - 3, ofs_y + height - 3, 1, 1);
                }
            }
        }
    }

    /**
     * Blinking row cursor whose brightness follows time 0..15 as a triangle: times below 8 become
     * 15 - time, so color = 16*time runs from 240 down to 128 over 0..7 and back up to 240 over
     * 8..15. That value is also the alpha of the two lines and of the gradient fill, and the icon
     * left of the row uses frame time & 7.
     */
    static void Draw_Cursor(Graphics g, int ofs_x, int ofs_y, int wide, int height, int time) {

        int temp = time & 7;

        if (time < 8) {
            time = 8 + 8 - 1 - time;
        }

        {
            int color = 16 * time;
            {
                g.setColor(Graphics.getColorOfRGB(color, color, color, color));
                g.fillRect(ofs_x, ofs_y - 2, wide, 1);
                g.fillRect(ofs_x, ofs_y + height + 1, wide, 1);
            }

            {
                int param1 = (color << 24) | 0x60c0;
                int param2 = (color << 24) | 0x3060;
                EC_Canvas.Fill_Gradation(g, ofs_x, ofs_y, wide, 12 / 2, 3, param1, param2);
                EC_Canvas.Fill_Gradation(g, ofs_x, ofs_y + 12 / 2, wide, 12 / 2, 1, param1, param2);
            }
        }

        g.drawImage(EC_Canvas.m_Image_Menu, ofs_x - 6, ofs_y, temp * 12, 104, 12, 12);
    }

    /**
     * Outline cursor: time maps to 4..11 and back down, giving grey levels from 64 to 176.
     */
    static void Draw_Cursor_L(Graphics g, int ofs_x, int ofs_y, int wide, int height, int time) {

        if (time < 8) {
            time = 8 - 4 + time;
        } else {
            time = 16 + 8 - 1 - 4 - time;
        }

        int color = 16 * time;

        g.setColor(Graphics.getColorOfRGB(color, color, color));
        g.drawRect(ofs_x, ofs_y, wide - 1, height - 1);
    }

    /**
     * Still marker icon from frame time & 7, on the same source row as Draw_Cursor's icon.
     */
    static void Draw_Cursor_A(Graphics g, int ofs_x, int ofs_y, int time) {
        g.drawImage(EC_Canvas.m_Image_Menu, ofs_x, ofs_y, (time & 7) * 12, 104, 12, 12);
    }

    /**
     * Region copies to the same position: Draw_PG from m_Plane and Draw_BG from
     * EC_Canvas.m_BG_Image.
     */
    static void Draw_PG(Graphics g, int ofs_x, int ofs_y, int wide, int height) {
        g.drawImage(m_Plane, ofs_x, ofs_y, ofs_x, ofs_y, wide, height);
    }

    static void Draw_BG(Graphics g, int ofs_x, int ofs_y, int wide, int height) {
        g.drawImage(EC_Canvas.m_BG_Image, ofs_x, ofs_y, ofs_x, ofs_y, wide, height);
    }

    /**
     * The layer form used by the Draw_ helpers: 1 restores from m_Plane, 2 from
     * EC_Canvas.m_BG_Image, and any other value copies nothing.
     */
    static void Draw_PG(Graphics g, int ofs_x, int ofs_y, int wide, int height, int layer) {
        if (layer == 1) {
            g.drawImage(m_Plane, ofs_x, ofs_y, ofs_x, ofs_y, wide, height);
        } else if (layer == 2) {
            g.drawImage(EC_Canvas.m_BG_Image, ofs_x, ofs_y, ofs_x, ofs_y, wide, height);
        }
    }

    /**
     * Restores a region from the map image made in Create.
     */
    static void Draw_FG(Graphics g, int ofs_x, int ofs_y, int wide, int height) {
        g.drawImage(m_Field, ofs_x, ofs_y, ofs_x, ofs_y, wide, height);
    }

    /**
     * Darkens the top and bottom 16-pixel bands with black at alpha 192 and adds 8-pixel gradients
     * between those bands and the middle.
     */
    static void Draw_Filter(Graphics g) {
        {
            g.setColor(Graphics.getColorOfRGB(0, 0, 0, 192));

            g.fillRect(0, 0, 240, 16);
            g.fillRect(0, 240 - 16, 240, 16);
        }

        EC_Canvas.Fill_Gradation(g, 0, 16, 240, 8, 1, 0xc0000000, 0x0);

        EC_Canvas.Fill_Gradation(g, 0, 240 - 16 - 8, 240, 8, 3, 0xc0000000, 0x0);
    }

    /**
     * The bar's position and length are the shown part's share of the track: y = ofs_y +
     * height*top/total and length = height*play/total. Example: 25 items, 10 shown, top 10 and a
     * 160-pixel track at y 52 give y 116 and length 64. total must not be 0; the callers draw the
     * bar only when total exceeds play.
     */
    static void Draw_Scroll_Bar(Graphics g, int ofs_x, int ofs_y, int wide, int height, int layer, int top, int play, int total, int anim) {

        Draw_PG(g, ofs_x, ofs_y, wide, height, layer);

        int bar_y = ofs_y + (height * top) / total;
        int bar_h = (height * play) / total;

        {
            g.setColor(Graphics.getColorOfRGB(255, 255, 255));
            g.fillRect(ofs_x + 1, bar_y, wide - 2, bar_h);
            g.setColor(Graphics.getColorOfRGB(0, 192, 192));
            g.fillRect(ofs_x + 2, bar_y + 1, wide - 4, bar_h - 2);
        }
    }
}
